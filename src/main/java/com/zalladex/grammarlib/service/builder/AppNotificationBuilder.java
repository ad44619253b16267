/*
 * Base for the app's notifications: each subclass supplies a fixed notification id and channel,
 * and its create() gathers a title, an HTML description and a task stack, then calls
 * buildNotification. buildNotification first makes sure the channel exists on Android 8.0 and
 * later, then builds an auto-cancelling notification with the app's icons and colour and posts it
 * under the notification id. A new notification from the same subclass therefore replaces the
 * previous one.
 */
package com.zalladex.grammarlib.service.builder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;

public abstract class AppNotificationBuilder {

    private int notificationId;
    private String channelId;
    private String channelName;

    protected Context context;

    public AppNotificationBuilder(Context context, int notificationId, String channelId, String channelName){
        this.notificationId = notificationId;
        this.context = context;
        this.channelId = channelId;
        this.channelName = channelName;
    }

    public void buildNotification(String title, String description, TaskStackBuilder stackBuilder) {
        NotificationManager notificationManager = getNotificationManager();
        int icon = AppLib.APP_ID.getIconResource();
        int iconNotif = AppLib.APP_ID.getIconNotificationResource();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // The description is parsed as HTML, so markup such as the bold tags from the test-plan
        // notification is rendered.
        builder.setContentTitle(title)
                .setAutoCancel(true)
                .setColor(context.getResources().getColor(R.color.button2_color))
                .setContentText(Html.fromHtml(description))
                .setSmallIcon(iconNotif)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
        // The notification id doubles as the request code, so each notification type keeps its own
        // pending intent, and FLAG_UPDATE_CURRENT gives it the latest extras; FLAG_IMMUTABLE is
        // required for pending intents on recent Android versions.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                notificationId,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
        builder.setContentIntent(pendingIntent);

        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Subclasses return false when they decide to post nothing; true means a notification was
     * built or, for asynchronous work, started.
     */
    public abstract boolean create();

    private NotificationManager getNotificationManager() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; calling createNotificationChannel again for an existing
        // id does not reset its importance, so it can run on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return notificationManager;
    }
}
