package platform;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

/**
 * Shows a notification after a delay: an alarm wakes the {@link Receiver}, which posts the
 * notification
 */
public final class NotificationScheduler {

    /**
     * extra holding the notification to post
     */
    public static final String EXTRA_NOTIFICATION = "notification";
    /**
     * extra holding the id of the notification
     */
    public static final String EXTRA_NOTIFICATION_ID = "notificationId";

    private NotificationScheduler() {
    }

    /**
     * Schedule a notification; a notification scheduled before under the same id is replaced
     *
     * @param context        context of the app
     * @param notification   notification to show
     * @param notificationId id of the notification
     * @param delayMillis    delay until the notification is shown
     */
    public static void schedule(final Context context, final Notification notification, final int notificationId, final long delayMillis) {
        final Intent intent = new Intent(context, Receiver.class)
                .putExtra(EXTRA_NOTIFICATION, notification)
                .putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delayMillis, pendingIntent);
    }

    /**
     * Posts the notification of an alarm set by {@link #schedule}
     */
    public static final class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final Notification notification = intent.getParcelableExtra(EXTRA_NOTIFICATION);
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notification != null && manager != null) {
                try {
                    manager.notify(intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0), notification);
                } catch (SecurityException e) {
                    // without the permission to post notifications nothing is shown
                    Log.w(NotificationScheduler.class.getSimpleName(), "Not allowed to show the notification", e);
                }
            }
        }
    }
}
