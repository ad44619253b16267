/*
 * Posts a notification from a received FCM message under notification id 3 and its own promo
 * channel. The title and body come from the message's notification part. If the data payload holds
 * a "promo" entry, it is stored through PromoManager and the MainActivity that the tap opens gets
 * BUNDLE_WITH_PROMO set to true.
 */
package com.zalladex.grammarlib.service.builder;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.RemoteMessage;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.PromoManager;

import java.util.Map;

public class NotificationFCMPromo extends AppNotificationBuilder {

    private static final int NOTIFICATION_ID = 3;
    private static final String CHANNEL_ID = "EDUCTIFY_PROMO";
    private static final String CHANNEL_NAME = "EDUCTIFY_PROMO";

    private RemoteMessage remoteMessage;

    public NotificationFCMPromo(Context context, RemoteMessage remoteMessage) {
        super(context, NOTIFICATION_ID, CHANNEL_ID, CHANNEL_NAME);
        this.remoteMessage = remoteMessage;
    }

    @Override
    public boolean create() {
        // A data-only message has no notification part, so nothing is shown.
        if (remoteMessage.getNotification() == null) return false;
        String title = remoteMessage.getNotification().getTitle();
        String desc = remoteMessage.getNotification().getBody();

        Intent intent = new Intent(context, MainActivity.class);

        Map<String, String> data = remoteMessage.getData();
        // The promo is persisted when the message arrives, not when the notification is tapped, so
        // it is stored even if the notification is never opened.
        if(null != data) {
            if(data.containsKey("promo")) {
                String promoStr = data.get("promo");
                PromoManager.getInstance().persist(promoStr);
                intent.putExtra(Constants.BUNDLE_WITH_PROMO, true);
            }
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);

        buildNotification(title, desc, stackBuilder);
        return true;
    }
}
