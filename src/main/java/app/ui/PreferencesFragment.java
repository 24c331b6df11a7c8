package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.media.audiofx.HapticGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import androidx.preference.PreferenceManager;

import de.peldatec.dungeoncrawl.android.screen.PreferencesDialog;

import gameview.GameSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Preferences fragment shown by the preferences dialog
 */
public class PreferencesFragment extends PreferenceFragmentCompat {

    /**
     * the dialog owning and parameterizing the preferences
     */
    public PreferencesDialog preferencesDialog;

    public PreferencesFragment() {
    }

    @Override
    public final void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        final PreferencesDialog parent = preferencesDialog;

        // Without an owning dialog, no preference screen is set up at all.
        if (parent == null) {
            // there is no dialog, so do no further init
            return;
        }

        // use the app's preferences file
        final PreferenceManager preferenceManager = getPreferenceManager();
        preferenceManager.setSharedPreferencesName("DungeonCrawlPreferences");

        // Stored numbers are turned into strings before the XML is inflated.
        convertNumberPreferencesToStrings();

        // determine the preferences resource
        final int resource = parent.getResources().getIdentifier("preferences", "xml", parent.getPackageName());

        // setup the shared preferences
        final PreferenceScreen screen;
        final PreferenceManager manager = getPreferenceManager();
        if (manager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        final Context context = requireContext();
        // inflate the preferences from the XML resource
        screen = manager.inflateFromResource(context, resource, null);

        // determine the screen to show for the given key
        final PreferenceScreen prefScreen;
        if (rootKey != null) {
            final Preference preference = screen.findPreference(rootKey);
            // A rootKey that does not name a nested PreferenceScreen is rejected rather than shown
            // as an empty screen.
            if (!(preference instanceof PreferenceScreen)) {
                throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
            }
            prefScreen = (PreferenceScreen) preference;
        } else {
            prefScreen = screen;
        }
        // Set the PreferenceScreen for use in this PreferenceFragment
        setPreferenceScreen(prefScreen);

        // determine device dependent settings

        // convert the numerical preferences of the dialog's fragment, too
        parent.preferencesFragment.convertNumberPreferencesToStrings();
        // hide font selection before Android 8
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            final Preference font = parent.preferencesFragment.findPreference("Font");
            if (font != null) {
                font.setVisible(false);
            }
        }

        // hide settings for HapticGenerator on unsupported versions
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.S) || !HapticGenerator.isAvailable()) {
            final Preference vibration = parent.preferencesFragment.findPreference("VibrationActive");
            if (vibration != null) {
                vibration.setVisible(false);
            }
        }

        // show option to use hardware acceleration for graphics only if it can work
        final Preference preference = parent.preferencesFragment.findPreference("UseHardwareAcceleration");
        if (preference != null) {
            final boolean hardwareAccSupported = GameSurfaceView.hardwareAccelerationSupported;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                preference.setDefaultValue(hardwareAccSupported);
            } else {
                preference.setVisible(false);
            }
        }

        // remove FPS values higher than the display refresh rate
        final ListPreference fpsPreference = parent.preferencesFragment.findPreference("FPS");
        if (fpsPreference != null) {
            // get the refresh rate of the display
            final Display display = parent.getWindow().getWindowManager().getDefaultDisplay();
            // The refresh rate is rounded, so 59.94 Hz counts as 60.
            final int refreshRate = Math.round(display.getRefreshRate());

            try {
                // check if with the current refresh rate the currently set FPS value can be achieved
                // if not, set the refresh rate as value
                try {
                    if (Integer.parseInt(fpsPreference.getValue()) > refreshRate) {
                        fpsPreference.setValue(Integer.toString(refreshRate));
                    }
                } catch (NumberFormatException ignored) {
                }

                // filter the available values to just the ones which can be achieved with the current refresh rate
                final CharSequence[] fpsValues = fpsPreference.getEntryValues();
                final CharSequence[] fpsEntries = fpsPreference.getEntries();
                List<String> filteredValues = new ArrayList<>();
                List<CharSequence> filteredEntries = new ArrayList<>();
                // The first entry is always kept without being parsed. Later entries are kept only
                // if they do not exceed the refresh rate. For example, with the values {first, 30,
                // 60, 90, 120} at 60 Hz, the list becomes {first, 30, 60}.
                filteredValues.add(fpsValues[0].toString());
                filteredEntries.add(fpsEntries[0]);
                for (int i = 1; i < fpsValues.length; ++i) {
                    if (refreshRate >= Integer.parseInt(fpsValues[i].toString())) {
                        filteredValues.add(fpsValues[i].toString());
                        filteredEntries.add(fpsEntries[i]);
                    }
                }
                fpsPreference.setEntries(filteredEntries.toArray(new CharSequence[0]));
                fpsPreference.setEntryValues(filteredValues.toArray(new String[0]));
            } catch (NumberFormatException ignored) {
            } catch (Exception e) {
                Log.w(parent.getClass().getSimpleName(), "Exception while setting FPS values", e);
            }

            // with hardware acceleration the default is 60 FPS
            if (GameSurfaceView.hardwareAccelerationSupported) {
                fpsPreference.setDefaultValue("60");
            }
        }
    }

    /**
     * Convert numerical preferences to string preferences
     */
    public final void convertNumberPreferencesToStrings() {
        final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();

        // get preferences editor
        final SharedPreferences.Editor editor = prefs.edit();

        // check all key->value pairs of preferences
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            final Object prefValue = e.getValue();

            // if the preference is a number, convert it to a string
            if (prefValue != null && prefValue instanceof Number) {
                // Only numeric values change, for example Integer 5 becomes "5" and Float 1.5
                // becomes "1.5". Strings, booleans and sets are left as they are.
                editor.putString(e.getKey(), prefValue.toString());
            }
        }

        // save preferences with converted values
        editor.apply();
    }

    public PreferencesFragment(int i) {
    }
}
