package app.ui;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of the app, stored in its shared preferences
 */
public final class Preferences {

    /**
     * shared preferences holding the settings
     */
    public final SharedPreferences preferences;
    /**
     * registered change listeners; SharedPreferences holds its listeners only weakly
     */
    private final List<SharedPreferences.OnSharedPreferenceChangeListener> listeners = new ArrayList<>();

    /**
     * Create the settings object
     *
     * @param preferences shared preferences holding the settings
     */
    public Preferences(final SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Get an integer setting
     *
     * @param key          name of the setting
     * @param defaultValue value to return if the setting is not stored
     * @return value of the setting
     */
    public int getInt(final String key, final int defaultValue) {
        // the settings screen keeps numbers as strings (its list settings, and PreferencesFragment
        // converts the stored numbers before it shows them)
        final Object value = this.preferences.getAll().get(key);

        return value instanceof String ? Integer.parseInt((String) value) : this.preferences.getInt(key, defaultValue);
    }

    /**
     * Store an integer setting
     *
     * @param value value to store
     * @param key   name of the setting
     */
    public void setInt(final int value, final String key) {
        this.preferences.edit().putInt(key, value).apply();
    }

    /**
     * Store a boolean setting
     *
     * @param key   name of the setting
     * @param value value to store
     */
    public void setBoolean(final String key, final boolean value) {
        this.preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Register a listener that gets called when a setting changes
     *
     * @param listener listener to register
     */
    public void registerOnSharedPreferenceChangeListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this.listeners.add(listener);
        this.preferences.registerOnSharedPreferenceChangeListener(listener);
    }
}
