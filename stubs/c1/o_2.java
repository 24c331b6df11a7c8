package c1;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Obfuscated name of androidx.preference.PreferenceFragmentCompat.
 */
public abstract class o_2 extends PreferenceFragmentCompat {

    /**
     * onCreatePreferences(savedInstanceState, rootKey); R8 dropped the unused bundle.
     */
    public abstract void n(String rootKey);

    @Override
    public final void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        n(rootKey);
    }

    /**
     * findPreference(key).
     */
    public final Preference m(final String key) {
        return findPreference(key);
    }
}
