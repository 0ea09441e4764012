/*
 * Writable extras map seeded with a copy of another Extras' entries; set adds or replaces one key.
 */
package app.viewmodel;

import util.SettingsStore;

public final class MutableExtras extends Extras {
    // Starts from the empty extras.
    public MutableExtras(int i) {
        this(EmptyExtras.INSTANCE);
    }

    public final void set(ExtrasKey key, Object value) {
        this.extras.put(key, value);
    }

    public MutableExtras(Extras initialExtras) {
        // A null source is rejected before any entry is copied.
        SettingsStore.requireNonNullValue("initialExtras", initialExtras);
        this.extras.putAll(initialExtras.extras);
    }
}
