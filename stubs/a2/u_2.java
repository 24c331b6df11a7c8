package a2;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

/**
 * Obfuscated name of androidx.lifecycle.ViewModelProvider. R8 merged another class under this
 * name, whose instances the game creates by their class id alone and only holds.
 */
public final class u_2 {
    private final ViewModelProvider provider;

    public u_2(final ViewModelStore store, final ViewModelProvider.Factory factory) {
        this.provider = new ViewModelProvider(store, factory);
    }

    /**
     * @param classId R8's id of the merged class
     */
    public u_2(final int classId) {
        this.provider = null;
    }

    /**
     * get(modelClass): the view model of that class held by the store, created if missing.
     */
    public <T extends ViewModel> T m(final Class<T> modelClass) {
        return this.provider.get(modelClass);
    }
}
