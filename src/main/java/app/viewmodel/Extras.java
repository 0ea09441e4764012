/*
 * CreationExtras whose get reads the inherited backing map directly and casts the entry unchecked
 * to the key's type; a missing key gives null.
 */
package app.viewmodel;

import androidx.lifecycle.viewmodel.CreationExtras;

import java.util.Map;

public abstract class Extras extends CreationExtras {
    // CreationExtras' own map: androidx's MutableCreationExtras copies it when ViewModelProvider hands on the extras
    public final Map<CreationExtras.Key<?>, Object> extras = getMap$lifecycle_viewmodel_release();

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T get(CreationExtras.Key<T> key) {
        return (T) extras.get(key);
    }
}
