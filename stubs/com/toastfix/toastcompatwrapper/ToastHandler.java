// Stand-in for com.toastfix.toastcompatwrapper.ToastHandler (toastcompatwrapper library), which is not
// served here: it shows the toast for the given text and duration.
package com.toastfix.toastcompatwrapper;

import android.content.Context;
import android.widget.Toast;

public class ToastHandler {

    public static void showToast(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
