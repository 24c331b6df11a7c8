package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports errors of the app and restarts the app or an activity after a failure.
 */
public final class ErrorReporter {

    /**
     * Lowest log priority with which errors are reported.
     */
    public static int level = Log.ERROR;

    private ErrorReporter() {
    }

    /**
     * Get the version name of the app
     *
     * @param context context of the app
     * @return version name or an empty string if it can't be determined
     */
    public static String getVersionName(final Context context) {
        try {
            final String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(ErrorReporter.class.getSimpleName(), "Could not determine the version name", e);
            return "";
        }
    }

    /**
     * Report an error: it is logged with the app version and the activity in which it occurred
     *
     * @param activity activity in which the error occurred
     * @param error    error to report
     */
    public static void reportError(final Activity activity, final Throwable error) {
        Log.println(level, ErrorReporter.class.getSimpleName(), "Error in " + activity.getClass().getSimpleName()
                + " (version " + getVersionName(activity) + ")\n" + Log.getStackTraceString(error));
    }

    /**
     * Let the user send an e-mail with the error's stack trace
     *
     * @param context context from which to start the mail app
     * @param error   error to send
     */
    public static void sendErrorEmail(final Context context, final Throwable error) {
        final StringWriter stackTrace = new StringWriter();

        error.printStackTrace(new PrintWriter(stackTrace));

        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));

        intent.putExtra(Intent.EXTRA_SUBJECT, "Error report " + context.getPackageName() + " " + getVersionName(context));
        intent.putExtra(Intent.EXTRA_TEXT, stackTrace.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(ErrorReporter.class.getSimpleName(), "Could not send the error report", e);
        }
    }

    /**
     * Restart the given activity, e.g. to apply changed settings
     *
     * @param activity activity to restart
     */
    public static void restartActivity(final Activity activity) {
        activity.recreate();
    }

    /**
     * Restart the whole app with its launcher activity
     *
     * @param activity currently running activity
     */
    public static void restartApp(final Activity activity) {
        final Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finishAffinity();
    }
}
