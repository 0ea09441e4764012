/*
 * Checks, under Robolectric, that ElevationOverlayConfig reads its overlay flag, its three colours
 * and the display density from the themed context it is given. The app's AppTheme must yield an
 * enabled overlay and the three expected colours. The platform Material theme is expected to lack
 * these attributes, so every value falls back to false or 0.
 */
package app.elevation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import allador.sqsamplesclient.R;

@RunWith(RobolectricTestRunner.class)
public class ElevationOverlayConfigTest {
    @Test
    public void readsThemeOrDefaults() {
        Context app = RuntimeEnvironment.getApplication();
        ElevationOverlayConfig config = new ElevationOverlayConfig(new ContextThemeWrapper(app, R.style.AppTheme));
        assertTrue(config.elevationOverlayEnabled);
        assertEquals(0xFF303030, config.elevationOverlayColor);
        assertEquals(0xFF6200EE, config.elevationOverlayAccentColor);
        assertEquals(0xFFFFFFFF, config.surfaceColor);
        // A delta of 0 requires the density to come through exactly as the app's display metrics
        // report it.
        assertEquals(app.getResources().getDisplayMetrics().density, config.displayDensity, 0f);

        ElevationOverlayConfig unset = new ElevationOverlayConfig(new ContextThemeWrapper(app, android.R.style.Theme_Material));
        assertFalse(unset.elevationOverlayEnabled);
        assertEquals(0, unset.elevationOverlayColor);
        assertEquals(0, unset.elevationOverlayAccentColor);
        assertEquals(0, unset.surfaceColor);
    }
}
