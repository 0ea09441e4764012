/*
 * ViewModel factory backed by class-to-creator pairs. create scans every initializer, runs the
 * creator of each one whose class equals the requested class, and returns the resulting instance.
 * It throws when no match produced a ViewModel.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import java.util.Objects;

import util.SettingsStore;

public final class ViewModelInitializerFactory implements ViewModelProvider.Factory {
    public final ViewModelInitializer[] initializers;

    public ViewModelInitializerFactory(ViewModelInitializer... initializers) {
        SettingsStore.requireNonNullValue("initializers", initializers);
        this.initializers = initializers;
    }

    // The last initializer registered for the class wins.
    @Override
    public final ViewModel create(Class cls, CreationExtras creationExtras) {
        ViewModel viewModel;
        int length = this.initializers.length;
        int index = 0;
        ViewModel found = null;
        while (index < length) {
            ViewModelInitializer initializer = this.initializers[index];
            if (Objects.equals(initializer.clazz, cls)) {
                // Every matching creator runs, not just the winner. If the last match returns
                // something that isn't a ViewModel, found becomes null and the call throws, even
                // when an earlier match succeeded.
                Object created = initializer.factory.create(creationExtras);
                viewModel = created instanceof ViewModel ? (ViewModel) created : null;
            } else {
                viewModel = found;
            }
            index++;
            found = viewModel;
        }
        if (found != null) {
            return found;
        }
        // Also reached when the initializer list is empty.
        throw new IllegalArgumentException("No initializer set for given class ".concat(cls.getName()));
    }
}
