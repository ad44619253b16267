/*
 * Singleton that sends each message to the device log at info level and to the Crashlytics log,
 * and each caught exception to the device log with its stack trace and to Crashlytics as a
 * recorded exception.
 */
package com.zalladex.grammarlib.config;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Logging facade: messages and caught exceptions go to the device log and to Crashlytics.
 */
public class LogManager {
    private static final String TAG = "LogManager";
    private static LogManager instance;

    public static LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    private LogManager() {
    }

    public void log(String message) {
        Log.i(TAG, message);
        FirebaseCrashlytics.getInstance().log(message);
    }

    public void logException(Exception e) {
        // String.valueOf turns a null message into the text null.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
