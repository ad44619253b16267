package com.zalladex.grammarlib.activity.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.AppProcess;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.grade.EnumGrade5_1;
import com.zalladex.grammarlib.config.grade.GradeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The jobs of the settings screen, each through PreferencesActivity's own preferences and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private PreferencesActivity a;
    private PreferenceFragmentCompat f;

    @Before
    public void openSettings() throws Exception {
        AppProcess.start();
        a = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        f = (PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private Dialog click(String key) {
        Preference p = f.findPreference(key);
        p.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void gradingSystemSwipedToAndSetGradesTests() {
        Dialog d = click("pref_grading_system");
        View info = d.findViewById(R.id.ContInfo);
        long t = SystemClock.uptimeMillis();
        // left to right from the first system wraps round to the last one (Polish 5 to 1)
        info.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
        info.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 320, 50, 0));
        assertEquals(a.getString(R.string.grading_system_name_5_1_PL),
                ((TextView) d.findViewById(R.id.TextSystemName)).getText().toString());
        d.findViewById(R.id.ButtonSetGrading).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertEquals(GradeManager.GRADE_SYSTEM_NUMBERS_5_1_PL, PrefManager.getInstance().getGradingSystem());
        assertEquals(EnumGrade5_1.B, GradeManager.getGradingSystem().getGrade(3, 20)); // 85 %
    }

    @Test
    public void nicknameIsStoredOnTheUser() {
        assertTrue(f.findPreference("nickname").callChangeListener("Zed"));
        assertEquals("Zed", AppLib.getUser_2().getNick());
        assertEquals("Zed", f.findPreference("nickname").getSummary().toString());
    }

    @Test
    public void notificationSwitchesAndReminderTimeAreStoredAndReArmTheAlarm() {
        PrefManager pm = PrefManager.getInstance();
        boolean plan = pm.isNotificationTestPlanTodayTestsEnabled(), rec = pm.isRecommendationNotificationEnabled();
        click("notification_testplan_today_tests");
        click("recommendation_notification_enabled");
        assertEquals(!plan, pm.isNotificationTestPlanTodayTestsEnabled());
        assertEquals(!rec, pm.isRecommendationNotificationEnabled());

        TimePickerDialog picker = (TimePickerDialog) click("notification_timer");
        picker.updateTime(7, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(7, pm.getNotificationTimerHour());
        assertEquals(45, pm.getNotificationTimerMinute());
        ShadowAlarmManager am = shadowOf((AlarmManager) AppLib.getContext().getSystemService(Context.ALARM_SERVICE));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(am.getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(7, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, c.get(Calendar.MINUTE));
    }
}
