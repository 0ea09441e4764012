/*
 * Pairs a raw Class with the Factory that builds an instance from CreationExtras; nothing checks
 * that create returns that class.
 */
package app.viewmodel;

import androidx.lifecycle.viewmodel.CreationExtras;

public final class ViewModelInitializer {
    public final Class clazz;
    public final Factory factory;

    public ViewModelInitializer(Class clazz, Factory factory) {
        this.clazz = clazz;
        this.factory = factory;
    }

    public interface Factory {
        Object create(CreationExtras extras);
    }
}
