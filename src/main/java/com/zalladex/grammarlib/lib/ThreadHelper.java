package com.zalladex.grammarlib.lib;

import android.os.Handler;
import android.os.Looper;

public class ThreadHelper {

    private ThreadHelper() {
    }

    /**
     * Posts the runnable to the main thread's queue.
     */
    public static void runOnUiThread(Runnable runnable) {
        // The runnable is always queued, so it runs later even when called on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
