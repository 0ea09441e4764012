/*
 * Tests ViewModelInitializerFactory through a real ViewModelProvider. When two initializers are
 * registered for one class, the later one builds the view model and receives the provider's
 * extras. A class with no initializer makes get throw IllegalArgumentException naming that class.
 */
package app.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import org.junit.Test;

public class ViewModelTest {
    public static class Named extends ViewModel {
        /**
         * Typed Object, so it holds whatever the initializer passes in, including a value read
         * from the extras.
         */
        final Object name;

        Named(Object name) {
            this.name = name;
        }
    }

    public static class Unregistered extends ViewModel {
    }

    @Test
    public void lastInitializerForClassMakesViewModel() {
        ExtrasKey key = new ExtrasKey();
        MutableExtras extras = new MutableExtras(0);
        extras.set(key, "from extras");
        ViewModelInitializerFactory factory = new ViewModelInitializerFactory(
                new ViewModelInitializer(Named.class, e -> new Named("first")),
                new ViewModelInitializer(Named.class, e -> new Named(e.get(key))));
        ViewModelProvider provider = new ViewModelProvider(new ViewModelStore(), factory, extras);
        assertEquals("from extras", provider.get(Named.class).name);
        try {
            provider.get(Unregistered.class);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("No initializer set for given class " + Unregistered.class.getName(), e.getMessage());
        }
    }
}
