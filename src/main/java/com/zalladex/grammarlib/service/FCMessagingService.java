/*
 * Receives Firebase Cloud Messaging messages and turns them into promo notifications. Each message
 * is handled by wrapping the application context in the locale of the app's current language, so
 * the strings and resources the builder resolves match that language, then passing the wrapped
 * context and the message to NotificationFCMPromo.create().
 */
package com.zalladex.grammarlib.service;

import android.content.ContextWrapper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.lib.MyContextWrapper;
import com.zalladex.grammarlib.service.builder.NotificationFCMPromo;

import java.util.Locale;

public class FCMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        handleNotification(message);
    }

    private void handleNotification(RemoteMessage message) {
        String langCode = LangManager.getInstance().getCurrentLanguage();
        Locale locale = new Locale(langCode);
        ContextWrapper wrapper = MyContextWrapper.wrap(AppLib.getContext(), locale);
        // Every incoming message goes to the promo notification, which shows those with a
        // notification part; no message type is checked here.
        new NotificationFCMPromo(wrapper, message).create();
    }
}
