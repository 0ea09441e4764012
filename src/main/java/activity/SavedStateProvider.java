/*
 * Builds a new Bundle on each saveState call holding the activity's linked and mode values, under
 * the same keys that ContextAvailableListener reads back.
 */
package activity;

import android.os.Bundle;

import allador.sqsamplesclient.MainActivity;

public final class SavedStateProvider {
    public final MainActivity activity;

    public SavedStateProvider(MainActivity activity) {
        this.activity = activity;
    }

    public final Bundle saveState() {
        Bundle state = new Bundle();
        state.putInt("linked", activity.linked);
        state.putString("mode", activity.mode);
        return state;
    }
}
