package platform;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Builds a reminder notification that opens an activity of the app when tapped
 */
public final class NotificationBuilder {

    /**
     * context of the app
     */
    public final Context context;
    /**
     * channel the notification is posted in; the channel is created with this id as its name
     */
    public String channelId;
    /**
     * activity opened by a tap on the notification
     */
    public Class<?> activityClass;
    /**
     * id of the notification
     */
    public int notificationId;
    /**
     * small icon of the notification
     */
    public int iconId;
    /**
     * title of the notification
     */
    public String title;
    /**
     * text of the notification
     */
    public String text;

    /**
     * Create a builder
     *
     * @param context context of the app
     */
    public NotificationBuilder(final Context context) {
        this.context = context;
    }

    /**
     * Build the notification, creating its channel if needed
     *
     * @return notification
     */
    public Notification build() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

            manager.createNotificationChannel(new NotificationChannel(this.channelId, this.channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }

        final Intent intent = new Intent(this.context, this.activityClass).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent contentIntent = PendingIntent.getActivity(this.context, this.notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(this.context, this.channelId)
                .setSmallIcon(this.iconId)
                .setContentTitle(this.title)
                .setContentText(this.text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
    }
}
