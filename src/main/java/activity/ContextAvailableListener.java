/*
 * Once the activity's context is available, takes the Bundle restored under "androidx:appcompat"
 * and copies its linked and mode values back onto the activity. With no saved state, the activity
 * keeps its current values.
 */
package activity;

import android.content.Context;
import android.os.Bundle;

import allador.sqsamplesclient.MainActivity;

public final class ContextAvailableListener {
    public final MainActivity activity;

    public ContextAvailableListener(MainActivity activity) {
        this.activity = activity;
    }

    public final void onContextAvailable(Context context) {
        Bundle state = activity.savedStateController.registry.consumeRestoredStateForKey("androidx:appcompat");
        if (state != null) {
            activity.linked = state.getInt("linked");
            activity.mode = state.getString("mode", "");
        }
    }
}
