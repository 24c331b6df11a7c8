package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.media.audiofx.HapticGenerator;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import c1.o_2;
import c1.r_2;
import c1.s_2;

import de.peldatec.dungeoncrawl.android.screen.PreferencesDialog;

import gameview.GameSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Preferences fragment shown by the preferences dialog
 */
public class PreferencesFragment extends o_2 {

    /**
     * the dialog owning and parameterizing the preferences
     */
    public PreferencesDialog preferencesDialog;

    public PreferencesFragment() {
    }

    @Override
    public final void n(final String rootKey) {
        final PreferencesDialog parent = preferencesDialog;

        // Without an owning dialog, no preference screen is set up at all.
        if (parent == null) {
            // there is no dialog, so do no further init
            return;
        }

        // use the app's preferences file
        final s_2 preferenceManager = this.k0;
        preferenceManager.f = "DungeonCrawlPreferences";
        preferenceManager.c = null;

        // Stored numbers are turned into strings before the XML is inflated.
        convertNumberPreferencesToStrings();

        // determine the preferences resource
        final int resource = parent.getResources().getIdentifier("preferences", "xml", parent.getPackageName());

        // setup the shared preferences
        final PreferenceScreen screen;
        final s_2 manager = k0;
        if (manager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        final Context context = requireContext();
        manager.e = true;
        final r_2 inflater = new r_2(context, manager);
        // inflate the preferences from the XML resource
        final XmlResourceParser parser = context.getResources().getXml(resource);
        try {
            screen = (PreferenceScreen) inflater.c(parser);
        } finally {
            parser.close();
        }
        screen.j(manager);
        final SharedPreferences.Editor editor = manager.d;
        if (editor != null) {
            editor.apply();
        }
        manager.e = false;

        // determine the screen to show for the given key
        final PreferenceScreen prefScreen;
        if (rootKey != null) {
            final Preference preference = screen.y(rootKey);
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
        final s_2 manager2 = k0;
        PreferenceGroup oldScreen = manager2.g;
        // The screen is only replaced when it actually changes, so setting the same screen again
        // does nothing.
        if (prefScreen != oldScreen) {
            if (oldScreen != null) {
                oldScreen.m();
            }
            manager2.g = prefScreen;
            if (prefScreen != null) {
                m0 = true;
                if (n0) {
                    final Handler handler = p0;
                    if (!handler.hasMessages(1)) {
                        handler.obtainMessage(1).sendToTarget();
                    }
                }
            }
        }

        // determine device dependent settings

        // convert the numerical preferences of the dialog's fragment, too
        parent.preferencesFragment.convertNumberPreferencesToStrings();
        // hide font selection before Android 8
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            final Preference font = parent.preferencesFragment.m("Font");
            if (font != null) {
                if (font.L) {
                    font.L = false;
                    font.g();
                }
                font.t();
            }
        }

        // hide settings for HapticGenerator on unsupported versions
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.S) || !HapticGenerator.isAvailable()) {
            final Preference vibration = parent.preferencesFragment.m("VibrationActive");
            if (vibration != null) {
                if (vibration.L) {
                    vibration.L = false;
                    vibration.g();
                }
                vibration.t();
            }
        }

        // show option to use hardware acceleration for graphics only if it can work
        final Preference preference = parent.preferencesFragment.m("UseHardwareAcceleration");
        if (preference != null) {
            final boolean hardwareAccSupported = GameSurfaceView.hardwareAccelerationSupported;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                preference.B = hardwareAccSupported;
            } else {
                if (preference.L) {
                    preference.L = false;
                    preference.g();
                }
                preference.t();
            }
        }

        // remove FPS values higher than the display refresh rate
        final ListPreference fpsPreference = (ListPreference) parent.preferencesFragment.m("FPS");
        if (fpsPreference != null) {
            // get the refresh rate of the display
            final Display display = parent.getWindow().getWindowManager().getDefaultDisplay();
            // The refresh rate is rounded, so 59.94 Hz counts as 60.
            final int refreshRate = Math.round(display.getRefreshRate());

            try {
                // check if with the current refresh rate the currently set FPS value can be achieved
                // if not, set the refresh rate as value
                if (Integer.parseInt(fpsPreference.d0) > refreshRate) {
                    fpsPreference.B(Integer.toString(refreshRate));
                }

                // filter the available values to just the ones which can be achieved with the current refresh rate
                final CharSequence[] fpsValues = fpsPreference.b0;
                List<String> filteredValues = new ArrayList<>();
                // The first entry is always kept without being parsed. Later entries are kept only
                // if they do not exceed the refresh rate. For example, with the values {first, 30,
                // 60, 90, 120} at 60 Hz, the list becomes {first, 30, 60}.
                filteredValues.add(fpsValues[0].toString());
                for (int i = 1; i < fpsValues.length; ++i) {
                    if (refreshRate >= Integer.parseInt(fpsValues[i].toString())) {
                        filteredValues.add(fpsValues[i].toString());
                    }
                }
                fpsPreference.A(filteredValues.toArray(new String[0]));
            } catch (NumberFormatException ignored) {
            } catch (Exception e) {
                Log.w(parent.getClass().getSimpleName(), "Exception while setting FPS values", e);
            }

            // with hardware acceleration the default is 60 FPS
            if (GameSurfaceView.hardwareAccelerationSupported) {
                fpsPreference.B = "60";
            }
        }
    }

    /**
     * Convert numerical preferences to string preferences
     */
    public final void convertNumberPreferencesToStrings() {
        final SharedPreferences prefs = k0.c();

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
