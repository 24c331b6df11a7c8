package de.peldatec.dungeoncrawl.android.core;

/**
 * Runnable that reports the notification permission request once it was granted or asked for.
 */
public final class NotificationPermissionTask implements Runnable {

    public final int kind;
    public final NotificationPermissionHelper helper;

    public NotificationPermissionTask(final NotificationPermissionHelper helper, final int kind) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public final void run() {
        NotificationPermissionHelper.notifyPermissionRequested(this.helper);
    }
}
