package check;

import android.content.Context;

/**
 * Checks that the app is a genuine installation: it has to be installed by the Play Store
 */
public final class AppCheck {

    /**
     * package name of the Play Store app
     */
    private static final String PLAY_STORE = "com.android.vending";

    private AppCheck() {
    }

    /**
     * Check whether the app was installed by the Play Store
     *
     * @param context context of the app
     * @return true if the installation is genuine
     */
    public static boolean isValid(final Context context) {
        return PLAY_STORE.equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }
}
