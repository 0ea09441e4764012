/*
 * Version check that tells callers whether the runtime notification permission can be requested.
 */
package sdk;

import android.os.Build;

public final class PermissionCompat {
    // POST_NOTIFICATIONS exists from Android 13 on
    public static boolean supportsNotificationPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
