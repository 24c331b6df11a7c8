package de.peldatec.dungeoncrawl.android;

import android.app.Application;
import android.view.WindowManager;

import app.dialog.DialogHelper;
import app.ui.BaseActivity;

import de.peldatec.dungeoncrawl.android.free.R;

/**
 * The application; its static helpers set up the game's activities as the settings require.
 */
public class DungeonCrawlApplication extends Application {

    /**
     * Get the dialog theme for a value of the "Font" setting.
     *
     * @param font 0 = the game's own font, any other value = the system font
     * @return style resource id of the dialog theme
     */
    public static int getThemeForFont(final int font) {
        return font == 0 ? R.style.AppFontDialog : R.style.SystemFontDialog;
    }

    /**
     * Prepare an activity: its dialogs use the font the player chose.
     *
     * @param activity activity to prepare
     */
    public static void prepareActivity(final BaseActivity activity) {
        DialogHelper.themeOverride = getThemeForFont(activity.getSettings().getInt("Font", 0));
    }

    /**
     * Configure an activity's window: it covers the whole screen if the player chose the full screen mode.
     *
     * @param activity activity to configure
     */
    public static void configureActivity(final BaseActivity activity) {
        if (activity.getSettings().preferences.getBoolean("FullScreenMode", false)) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
