/*
 * Writes an info log entry, tagged with the class's simple name, when notification permission is
 * requested; the static method is the entry point and forwards to the private logger, and the
 * activity passed in is kept in a final field.
 */
package de.peldatec.dungeoncrawl.android.core;

import android.util.Log;

import main.GameActivity;

public final class NotificationPermissionHelper {

    public final GameActivity handler;

    public NotificationPermissionHelper(final GameActivity handler) {
        this.handler = handler;
    }

    public static void notifyPermissionRequested(final NotificationPermissionHelper helper) {
        helper.logPermissionRequested();
    }

    /**
     * Logs that the notification permission was requested
     */
    private void logPermissionRequested() {
        Log.i(NotificationPermissionHelper.class.getSimpleName(), "Requested the notification permission");
    }
}
