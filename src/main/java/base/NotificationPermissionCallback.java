package base;

import app.ui.BaseActivity;

/**
 * Asks the user for the permission to post notifications; once it is granted the notification
 * task runs
 */
public final class NotificationPermissionCallback implements Runnable {

    /**
     * the permission to post notifications
     */
    public static final String PERMISSION = "android.permission.POST_NOTIFICATIONS";

    public final BaseActivity activity;
    public final Runnable notificationTask;

    public NotificationPermissionCallback(final BaseActivity activity, final Runnable notificationTask) {
        this.activity = activity;
        this.notificationTask = notificationTask;
    }

    @Override
    public void run() {
        this.activity.requestPermission(PERMISSION, this.notificationTask, null);
    }
}
