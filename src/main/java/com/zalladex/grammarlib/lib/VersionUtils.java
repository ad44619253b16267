package com.zalladex.grammarlib.lib;

import android.os.Build;

public class VersionUtils {

    private VersionUtils() {
    }

    /**
     * True from Android 7.0 (API 24), which has Configuration.getLocales().
     */
    public static boolean isAfter24() {
        // VERSION_CODES.N is 24, so API 24 itself returns true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
