package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import util.SettingsStore;

public final class ViewModelInitializerFactory implements ViewModelProvider.Factory {
    public final ViewModelInitializer[] initializers;

    public ViewModelInitializerFactory(ViewModelInitializer... initializerArr) {
        SettingsStore.requireNonNullValue("initializers", initializerArr);
        this.initializers = initializerArr;
    }

    // The last initializer registered for the class wins.
    @Override
    public final ViewModel create(Class cls, CreationExtras creationExtras) {
        ViewModel viewModel;
        ViewModelInitializer[] viewModelInitializerArr = this.initializers;
        int length = viewModelInitializerArr.length;
        int index = 0;
        ViewModel viewModel2 = null;
        while (index < length) {
            ViewModelInitializer viewModelInitializer = viewModelInitializerArr[index];
            if (SettingsStore.areEqual(viewModelInitializer.clazz, cls)) {
                Object invoke = viewModelInitializer.factory.create(creationExtras);
                viewModel = invoke instanceof ViewModel ? (ViewModel) invoke : null;
            } else {
                viewModel = viewModel2;
            }
            index++;
            viewModel2 = viewModel;
        }
        if (viewModel2 != null) {
            return viewModel2;
        }
        throw new IllegalArgumentException("No initializer set for given class ".concat(cls.getName()));
    }
}
