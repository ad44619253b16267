package androidx.core.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.service.builder.NotificationRecommendation;
import com.zalladex.grammarlib.service.builder.NotificationTestPlanTodayTest;

import java.util.Calendar;

/**
 * The daily reminder: setupAlarm arms a repeating alarm at the time set in PrefManager, and each
 * time it fires the study-plan notification is shown when tests are due today, otherwise a test
 * recommendation.
 */
public class NotificationEventReceiver extends BroadcastReceiver {

    private static final String ACTION_DAILY_NOTIFICATION = "com.zalladex.grammarlib.ACTION_DAILY_NOTIFICATION";
    private static final int REQUEST_CODE_DAILY_NOTIFICATION = 100;

    /**
     * Arms (or moves) the daily alarm; the first one is today at the set time, or tomorrow if that
     * time has passed.
     */
    public static void setupAlarm(Context context) {
        PrefManager prefManager = PrefManager.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, prefManager.getNotificationTimerHour());
        calendar.set(Calendar.MINUTE, prefManager.getNotificationTimerMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // "<=" moves a time equal to now to tomorrow as well. Example: set 08:30, now 09:00, so
        // the first alarm is tomorrow at 08:30.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Arming again with an equal PendingIntent replaces the earlier alarm. RTC_WAKEUP wakes
        // the device, and since API 19 the daily repeat is inexact.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                getAlarmIntent(context));
    }

    private static PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent(context, NotificationEventReceiver.class);
        intent.setAction(ACTION_DAILY_NOTIFICATION);
        // The fixed request code and action make every call yield the same PendingIntent, so
        // setupAlarm moves the alarm instead of adding another.
        return PendingIntent.getBroadcast(context, REQUEST_CODE_DAILY_NOTIFICATION, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_DAILY_NOTIFICATION.equals(intent.getAction())) {
            return;
        }
        PrefManager prefManager = PrefManager.getInstance();
        boolean shown = false;
        if (prefManager.isNotificationTestPlanTodayTestsEnabled()) {
            shown = new NotificationTestPlanTodayTest(context).create();
        }
        // A recommendation is shown only when the study-plan notification was not shown.
        if (!shown && prefManager.isRecommendationNotificationEnabled()) {
            new NotificationRecommendation(context).create();
        }
    }
}
