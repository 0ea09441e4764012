/*
 * Activity base with a small saved-state registry: onSaveInstanceState asks every registered
 * provider for a Bundle and files them all under one key. onCreate puts that key's Bundle back as
 * the restored state, then notifies the context-available listeners, which may consume their
 * entries. Listeners must be added before onCreate runs.
 */
package activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CompatActivity extends Activity {
    public final SavedStateController savedStateController = new SavedStateController();
    private final ArrayList<ContextAvailableListener> contextAvailableListeners = new ArrayList<>();

    public final void addContextAvailableListener(ContextAvailableListener listener) {
        contextAvailableListeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the listeners run so that they can consume their entries; on a first start
        // nothing was saved, so every consume call returns null.
        savedStateController.registry.restored = savedInstanceState == null ? null
                : savedInstanceState.getBundle(SavedStateRegistry.SAVED_STATE_KEY);
        // Listeners run before super.onCreate, so the values they restore are already in place
        // when the superclass's creation runs.
        for (ContextAvailableListener listener : contextAvailableListeners) {
            listener.onContextAvailable(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle states = new Bundle();
        for (Map.Entry<String, SavedStateProvider> entry : savedStateController.registry.providers.entrySet()) {
            states.putBundle(entry.getKey(), entry.getValue().saveState());
        }
        outState.putBundle(SavedStateRegistry.SAVED_STATE_KEY, states);
    }

    public static final class SavedStateController {
        public final SavedStateRegistry registry = new SavedStateRegistry();
    }

    public static final class SavedStateRegistry {
        static final String SAVED_STATE_KEY = "activity.CompatActivity.savedState";
        final HashMap<String, SavedStateProvider> providers = new HashMap<>();
        Bundle restored;

        public final void registerSavedStateProvider(String key, SavedStateProvider provider) {
            // Each key may be registered once; a second provider for the same key throws instead
            // of replacing the first.
            if (providers.containsKey(key)) {
                throw new IllegalArgumentException("SavedStateProvider with the given key is already registered");
            }
            providers.put(key, provider);
        }

        // The state saved under key, handed out once
        public final Bundle consumeRestoredStateForKey(String key) {
            if (restored == null) {
                return null;
            }
            Bundle state = restored.getBundle(key);
            restored.remove(key);
            return state;
        }
    }
}
