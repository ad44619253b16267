/*
 * Exercises each setting on PreferencesActivity by clicking its preference in the fragment at
 * android.R.id.content. Each test then checks the value PrefManager stores and the behaviour of
 * the screen that reads it: grades, nickname, reminder alarm, sounds in a test, the recommendation
 * drawer, the finished-plan filter and the app language. open is the common path: click, drain the
 * main looper, return the newest dialog. Language changes leave process-wide state behind, so
 * close removes the stored language, clears LangManager's cached device locale by reflection, and
 * invalidates the content, grade and search caches before the next test.
 */
package com.zalladex.grammarlib.activity.preferences;

import static com.zalladex.grammarlib.Screens.await;
import static com.zalladex.grammarlib.Screens.click;
import static com.zalladex.grammarlib.Screens.clickRow;
import static com.zalladex.grammarlib.Screens.row;
import static com.zalladex.grammarlib.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.Screens;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.activity.testplan.TestPlanActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.enums.EnumStudyStrategy;
import com.zalladex.grammarlib.config.enums.EnumTestPlanStatus;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.config.grade.EnumGrade5_1;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.db.DBSearchHelper;
import com.zalladex.grammarlib.db.SearchDAO;
import com.zalladex.grammarlib.db.TestPlanDAO;
import com.zalladex.grammarlib.lib.SoundPoolPlayer;
import com.zalladex.grammarlib.model.TestFactory;
import com.zalladex.grammarlib.model.TestPlan;
import com.zalladex.grammarlib.model.TestRecommendationBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/** The jobs of the settings screen, each through PreferencesActivity's own preferences and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private Screens s;
    private PreferencesActivity a;
    /**
     * Tests find and click the preferences through this fragment.
     */
    private PreferenceFragmentCompat f;

    @Before
    public void openSettings() throws Exception {
        s = new Screens();
        a = s.start(PreferencesActivity.class, null);
        f = (PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Back to English on an English device, as a new process would start, for the tests that follow. */
    @After
    public void close() throws Exception {
        s.close();
        // Removes the language choice the language tests store.
        PrefManager.getInstance().getReader().edit().remove(PrefManager.KEY_APP_LANGUAGE).commit();
        newProcessOnThisDevice();
        // English is set before the invalidations, so the content, grade and search data reload
        // for English.
        LangManager.getInstance().setCurrentLanguage("en");
        LangManager.getInstance().invalidate();
        ContentLoader.invalidate();
        GradeManager.invalidate();
        // Rebuilt because the language tests leave Spanish entries in the search table, as
        // inSpanish checks.
        new SearchDAO().recreateTable(AppLib.getContext());
    }

    /** The device language the app keeps for its process is read again. */
    private static void newProcessOnThisDevice() throws Exception {
        // The field is private and static. It is opened by reflection and cleared with a null
        // target, which works only for a static field.
        Field original = LangManager.class.getDeclaredField("originalLocale");
        original.setAccessible(true);
        original.set(null, null);
    }

    private Dialog open(String key) {
        Preference p = f.findPreference(key);
        p.performClick();
        // Draining the main looper runs the click's posted work, including showing any dialog,
        // before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        // For a plain checkbox preference no dialog opens, so this can be an older dialog or null;
        // those callers ignore it.
        return ShadowDialog.getLatestDialog();
    }

    private static void answer(TestActivity screen) {
        // Picks the first option whatever its correctness, then moves on to the next question.
        click(screen.findViewById(R.id.Button1));
        click(screen.findViewById(R.id.ImgNext));
    }

    private static boolean rang(ShadowSoundPool sounds) {
        // Either sound counts, since the answer from answer() may be right or wrong.
        return sounds.wasResourcePlayed(R.raw.correct) || sounds.wasResourcePlayed(R.raw.wrong);
    }

    private static int drawerState(MainActivity main) {
        // Read from the bottom sheet's behaviour, which the main screen collapses to show a
        // recommendation or hides.
        return BottomSheetBehavior.from(main.findViewById(R.id.BottomSheet)).getState();
    }

    /** The screen restarted in Spanish, with the Spanish content and search table. */
    private static void inSpanish(Activity restarted) {
        // Checks the locale of the restarted screen's configuration, not just the stored
        // preference.
        assertEquals("es", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Tiempos verbales", ContentLoader.getQuestionCategoryDescriptor().get(0).getName());
        Cursor found = new SearchDAO().search("presente");
        // Exactly one search row matches the Spanish word, which shows the table was refilled in
        // Spanish.
        assertEquals(1, found.getCount());
        found.moveToFirst();
        assertEquals("es_presente_simple", found.getString(found.getColumnIndexOrThrow(DBSearchHelper.searchTableColQSCode)));
    }

    @Test
    public void gradingSystemSwipedToAndSetGradesTests() {
        Dialog d = open("pref_grading_system");
        View info = d.findViewById(R.id.ContInfo);
        // Both events share one down time. The up comes 100 ms later and 300 pixels to the right,
        // making a left-to-right swipe.
        long t = SystemClock.uptimeMillis();
        // left to right from the first system wraps round to the last one (Polish 5 to 1)
        info.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
        info.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 320, 50, 0));
        assertEquals(a.getString(R.string.grading_system_name_5_1_PL),
                ((TextView) d.findViewById(R.id.TextSystemName)).getText().toString());
        // Applying stores the chosen system and closes the dialog once the looper runs.
        d.findViewById(R.id.ButtonSetGrading).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertEquals(GradeManager.GRADE_SYSTEM_NUMBERS_5_1_PL, PrefManager.getInstance().getGradingSystem());
        // GradeManager is read again after the change, so this grade comes from the newly stored
        // system.
        assertEquals(EnumGrade5_1.B, GradeManager.getGradingSystem().getGrade(3, 20)); // 85 %
    }

    @Test
    public void nicknameIsStoredOnTheUser() {
        // callChangeListener runs the listener without the edit dialog. It returns true when the
        // listener accepts the value.
        assertTrue(f.findPreference("nickname").callChangeListener("Zed"));
        assertEquals("Zed", AppLib.getUser_2().getNick());
        // The summary is updated along with the user's nick.
        assertEquals("Zed", f.findPreference("nickname").getSummary().toString());
    }

    @Test
    public void notificationSwitchesAndReminderTimeAreStoredAndReArmTheAlarm() {
        PrefManager pm = PrefManager.getInstance();
        // The starting values are read first, so the test holds whichever defaults apply.
        boolean plan = pm.isNotificationTestPlanTodayTestsEnabled(), rec = pm.isRecommendationNotificationEnabled();
        // Clicking a checkbox preference toggles its value with no dialog, so open's return value
        // is ignored here.
        open("notification_testplan_today_tests");
        open("recommendation_notification_enabled");
        assertEquals(!plan, pm.isNotificationTestPlanTodayTestsEnabled());
        assertEquals(!rec, pm.isRecommendationNotificationEnabled());

        TimePickerDialog picker = (TimePickerDialog) open("notification_timer");
        // Sets the picker to 07:45 before OK is pressed.
        picker.updateTime(7, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(7, pm.getNotificationTimerHour());
        assertEquals(45, pm.getNotificationTimerMinute());
        // The alarm is looked up through the shadow of the system AlarmManager.
        ShadowAlarmManager am = shadowOf((AlarmManager) AppLib.getContext().getSystemService(Context.ALARM_SERVICE));
        Calendar c = Calendar.getInstance();
        // Only hour and minute are compared after converting to local time, so the day the alarm
        // falls on does not matter.
        c.setTimeInMillis(am.getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(7, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, c.get(Calendar.MINUTE));
    }

    @Test
    public void soundsPopupAndHideCompletedPlansAreStoredAndReadByTheirScreens() throws Exception {
        PrefManager pm = PrefManager.getInstance();
        // sounds: an answer rings while they are on, not after they are switched off
        Field pool = SoundPoolPlayer.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(SoundPoolPlayer.getInstance()));
        // Loading is requested first. The shadow then reports both sounds as loaded, so the player
        // treats them as ready.
        SoundPoolPlayer.getInstance().preLoadAll();
        sounds.notifyResourceLoaded(R.raw.correct, true);
        sounds.notifyResourceLoaded(R.raw.wrong, true);
        // A five-question exam on the present-simple set: one question is answered while sounds
        // are on and four after they are off.
        com.zalladex.grammarlib.model.Test test = new TestFactory(EnumTestType.EXAM).createTest(
                ContentLoader.getQuestionCategoryDescriptor().get(0), Collections.singletonList("en_present_simple"), 5, false);
        TestActivity screen = s.start(TestActivity.class, new Intent(a, TestActivity.class).putExtra(Constants.BUNDLE_OBJ_TEST, test));
        answer(screen);
        assertTrue(rang(sounds));
        // Cleared so that only plays after sounds are switched off are seen.
        sounds.clearPlayed();
        open("app_sounds");
        assertFalse(pm.isAppSoundsEnabled());
        // Starts at 1 because one question has already been answered, using up all five.
        for (int i = 1; i < 5; i++) answer(screen);
        assertFalse(rang(sounds));

        // recommendation popup: after the test the main screen recommends the next set, not once it is switched off
        MainActivity main = s.start(MainActivity.class, null);
        // The drawer collapsing shows the main screen offers a recommendation while the popup is
        // still on.
        await(() -> drawerState(main) == BottomSheetBehavior.STATE_COLLAPSED);
        open("recommendation_popup_enabled");
        assertFalse(pm.isRecommendationPopupEnabled());
        MainActivity again = s.start(MainActivity.class, null);
        // A one-element array, so the lambda can set it.
        boolean[] built = {false};
        // Once this callback has run, the screen's own earlier request has run too, so the drawer
        // state below is final.
        TestRecommendationBuilder.getInstance().initRecomendationsAsync(() -> built[0] = true); // queued after the screen's own
        await(() -> built[0]);
        // Hidden rather than collapsed: with the popup off, no recommendation is shown.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, drawerState(again));

        // hide completed plans: shown as stored; a finished plan is listed only once it is switched off
        TestPlan done = new TestPlan();
        // Belongs to the current user, so only the finished status keeps it off the list.
        done.setUserId(AppLib.getUser_2().getId());
        done.setName("Done");
        done.setStatus(EnumTestPlanStatus.FINISHED);
        done.setWeekDays(new ArrayList<>());
        done.setStrategy(EnumStudyStrategy.EveryDayRepeatAll);
        new TestPlanDAO().insert(done);
        // None listed while the setting is on, its default as the next line confirms, because the
        // only plan is finished.
        assertEquals(0, s.start(TestPlanActivity.class, null).getTestPlans().size());
        assertTrue(((CheckBoxPreference) f.findPreference("hide_completed_plans")).isChecked());
        open("hide_completed_plans");
        assertFalse(pm.isHideCompletedPlansEnabled());
        // A freshly started plan screen reads the setting again and now lists the finished plan.
        assertEquals(1, s.start(TestPlanActivity.class, null).getTestPlans().size());
    }

    @Test
    public void languageSettingRestartsTheScreenInItWithItsContentAndSearch() {
        // The language preference opens an AlertDialog whose list rows are the choices.
        ListView languages = ((AlertDialog) open("app_language")).getListView();
        assertEquals(3, languages.getCount()); // English, Spanish, Czech
        // Row 1 is Spanish, as the first-launch test also shows.
        clickRow(languages, 1);
        assertEquals("es", PrefManager.getInstance().getAppLanguage());
        // Choosing a language finishes the screen so it can start again in that language.
        assertTrue(a.isFinishing());
        inSpanish(s.next(a, PreferencesActivity.class));
    }

    @Test
    @Config(qualifiers = "fr")
    public void firstLaunchOnUnsupportedDeviceLanguageOffersLanguagesAndSwitches() throws Exception {
        // Clears the cached device locale so the fr qualifier is read as on a fresh start.
        newProcessOnThisDevice();
        MainActivity main = s.start(MainActivity.class, null);
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, languages.getCount());
        // The row shows the language in its own spelling.
        assertEquals("Español", text(row(languages, 1), android.R.id.text1));
        clickRow(languages, 1);
        // Choosing a row restarts the main screen, as it does the settings screen.
        assertTrue(main.isFinishing());
        inSpanish(s.next(main, MainActivity.class));
    }
}
