/*
 * Snapshot of the theme's elevation-overlay switch and colors, the surface color and the display
 * density, all resolved once from a Context at construction. Each theme attribute falls back to
 * false or 0 when the theme doesn't define it.
 */
package app.elevation;

import android.content.Context;

import util.SettingsStore;

import allador.sqsamplesclient.R;

public final class ElevationOverlayConfig {
    public static final int defaultElevation = (int) Math.round(5.1000000000000005d);
    public final float displayDensity;
    public final boolean elevationOverlayEnabled;
    public final int elevationOverlayAccentColor;
    public final int elevationOverlayColor;
    public final int surfaceColor;

    public ElevationOverlayConfig(Context context) {
        this.elevationOverlayEnabled = SettingsStore.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.elevationOverlayColor = SettingsStore.resolveInt(context, R.attr.elevationOverlayColor, 0);
        this.elevationOverlayAccentColor = SettingsStore.resolveInt(context, R.attr.elevationOverlayAccentColor, 0);
        this.surfaceColor = SettingsStore.resolveInt(context, R.attr.colorSurface, 0);
        // Pixels per dp for the current display, for example 3.0 on an xxhdpi screen.
        this.displayDensity = context.getResources().getDisplayMetrics().density;
    }
}
