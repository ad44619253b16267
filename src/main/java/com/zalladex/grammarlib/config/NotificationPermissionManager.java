/*
 * Handles the POST_NOTIFICATIONS runtime permission and what to show when notifications are off.
 * showRelevantDialogIfPermissionNotEnabled either opens a warning that leads to the app's system
 * settings or asks the system for the permission. The activity must pass its permission result to
 * onRequestPermissionsResult, which enables both notification preferences when granted or, if the
 * system suggests a rationale, records that the request was shown and opens an explanation screen.
 * That record later lets isNotificationPermissionPermanentlyDiasbled treat a denial with no
 * rationale as permanent on API 33 and above. setNotificationsPreferencesSettings turns the
 * preferences off when notifications are disabled.
 */
package com.zalladex.grammarlib.config;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.notifications.NotificationsRequestPermissionActivity;
import com.zalladex.grammarlib.lib.Helper;

public class NotificationPermissionManager {

    /**
     * Request code that ties the permission request to its result in onRequestPermissionsResult.
     */
    public static final int RETURN_CODE_ENABLE_NOTIFICATIONS = 22222;
    public static final int TEST_LAUNCH_CNT_TO_SHOW_NOTIFICATION_PERMISSION_DIALOG = 3;

    public static void showRelevantDialogIfPermissionNotEnabled(Activity activity) {
        if (isNotificationPermissionPermanentlyDiasbled(activity)) {
            showNotificationsPermanentlyDisabledWarning(activity);
        } else {
            checkNotificationPermission(activity);
        }
    }

    public static void checkNotificationPermission(Activity activity) {
        // The TIRAMISU check implies the M check; the request is made only on API 33 and above,
        // where POST_NOTIFICATIONS is a runtime permission, and only while it is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && (activity.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)) {
            enableNotificationSystemDialog(activity);
        }
    }

    /**
     * Only ever turns the two preferences off, and only on API 33 and above when the app's
     * notifications are disabled.
     */
    public static void setNotificationsPreferencesSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!areNotificationsEnabled()) {
                PrefManager.getInstance().setNotificationTestPlanTodayTestsEnabled(false);
                PrefManager.getInstance().setRecommendationNotificationEnabled(false);
            }
        }
    }

    public static void enableNotificationSystemDialog(Activity activity) {
        activity.requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, RETURN_CODE_ENABLE_NOTIFICATIONS);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        if (requestCode == RETURN_CODE_ENABLE_NOTIFICATIONS) {
            // An empty result array, as for an interrupted request, is handled as not granted.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                PrefManager.getInstance().setNotificationTestPlanTodayTestsEnabled(true);
                PrefManager.getInstance().setRecommendationNotificationEnabled(true);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Shows the explanation only when the system would offer a rationale; a denial
                // without one does nothing here.
                if (activity.shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)) {
                    // explain why notifications are needed
                    PrefManager.getInstance().setNotificationPermissionRequestShown();
                    Intent intent = new Intent(activity, NotificationsRequestPermissionActivity.class);
                    // FLAG_ACTIVITY_NO_HISTORY keeps the explanation screen out of the back stack
                    // once the user leaves it.
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * On API 33 and above, permanent means the request was shown before, the system no longer
     * offers a rationale and notifications are off. On API 26 to 32 any disabled state counts.
     * Below API 26 the result is false.
     */
    public static boolean isNotificationPermissionPermanentlyDiasbled(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (PrefManager.getInstance().getNotificationPermissionRequestShown() && !activity.shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS) && !areNotificationsEnabled()) {
                    return true;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!areNotificationsEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the app-level notification switch through the application context, so no activity is
     * needed.
     */
    public static boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(AppLib.getContext()).areNotificationsEnabled();
    }

    /**
     * The positive button opens this package's app details settings, where the user can turn
     * notifications back on; the negative button only dismisses.
     */
    private static void showNotificationsPermanentlyDisabledWarning(final Activity activityFinal) {
        AlertDialog.Builder builder = Helper.getAlertDialogBuider(activityFinal);
        builder.setMessage(AppLib.getContext().getString(R.string.t_notifications_diasbled));
        builder.setPositiveButton(AppLib.getContext().getString(R.string.t_open), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activityFinal.getPackageName(), null);
                intent.setData(uri);
                activityFinal.startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(AppLib.getContext().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
