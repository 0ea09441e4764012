/*
 * Registers a receiver with the three-argument overload and RECEIVER_EXPORTED on Android 13 and
 * later, where that flag exists, and with the plain two-argument overload below that.
 */
package activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public final class ReceiverCompat {
    // Other allador apps send to the receiver too: exported from Android 13 on
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
