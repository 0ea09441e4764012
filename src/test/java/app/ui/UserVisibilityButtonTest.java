/*
 * Checks that UserVisibilityButton remembers visibility set through setVisibility, but not a
 * change made by setVisibilityInternal with false.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserVisibilityButtonTest {
    @Test
    public void remembersOnlyUserVisibility() {
        UserVisibilityButton button = new UserVisibilityButton(RuntimeEnvironment.getApplication(), null, 0) {};
        button.setVisibility(View.GONE);
        assertEquals(View.GONE, button.getUserSetVisibility());
        // The false argument changes the shown visibility to VISIBLE while getUserSetVisibility
        // keeps returning GONE.
        button.setVisibilityInternal(View.VISIBLE, false);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, button.getUserSetVisibility());
    }
}
