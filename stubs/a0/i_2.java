package a0;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Obfuscated name of androidx.core.app.ActivityCompat.
 */
public final class i_2 extends ActivityCompat {

    private i_2() {
    }

    /**
     * requestPermissions(activity, permissions, requestCode).
     */
    public static void c(final Activity activity, final String[] permissions, final int requestCode) {
        requestPermissions(activity, permissions, requestCode);
    }

    /**
     * shouldShowRequestPermissionRationale(activity, permission).
     */
    public static boolean d(final Activity activity, final String permission) {
        return shouldShowRequestPermissionRationale(activity, permission);
    }
}
