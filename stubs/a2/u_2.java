package a2;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

/**
 * Obfuscated name of androidx.lifecycle.ViewModelProvider.
 */
public final class u_2 extends ViewModelProvider {

    public u_2(final ViewModelStore store, final ViewModelProvider.Factory factory) {
        super(store, factory);
    }

    /**
     * get(modelClass): the view model of that class held by the store, created if missing.
     */
    public <T extends ViewModel> T m(final Class<T> modelClass) {
        return get(modelClass);
    }
}
