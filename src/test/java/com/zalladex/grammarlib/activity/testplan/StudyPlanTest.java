/*
 * Robolectric tests that drive the study-plan features through the app's own screens: a quick plan
 * offered on a test result, the plan-creation wizard, taking a plan's test, the daily reminder,
 * the notification-permission rationale and the statistics tabs, followed by checks of the
 * scheduling and completion rules. A Screens driver starts activities with start and picks up the
 * one a screen opened with next, and the helpers answer a whole test or build and store a plan
 * directly. Results are read back through TestPlanDAO and TestPlanTestDAO, and several checks take
 * loadAll(null).get(0), so each test relies on the database holding only the plans it made itself.
 */
package com.zalladex.grammarlib.activity.testplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zalladex.grammarlib.Screens.answerButton;
import static com.zalladex.grammarlib.Screens.await;
import static com.zalladex.grammarlib.Screens.click;
import static com.zalladex.grammarlib.Screens.clickRow;
import static com.zalladex.grammarlib.Screens.fragment;
import static com.zalladex.grammarlib.Screens.idle;
import static com.zalladex.grammarlib.Screens.test;
import static com.zalladex.grammarlib.Screens.text;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NotificationEventReceiver;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.Screens;
import com.zalladex.grammarlib.activity.dialog.DialogBuy;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.activity.notifications.NotificationsRequestPermissionActivity;
import com.zalladex.grammarlib.activity.stats.StatsQuestionSetsFragment;
import com.zalladex.grammarlib.activity.stats.StatsSummaryFragment;
import com.zalladex.grammarlib.activity.stats.StatsTabsContainerActivity;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.activity.test.TestFinishedActivity;
import com.zalladex.grammarlib.activity.test.TestSelectActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.NotificationPermissionManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.enums.EnumDayOfWeek;
import com.zalladex.grammarlib.config.enums.EnumStudyStrategy;
import com.zalladex.grammarlib.config.enums.EnumTestPlanStatus;
import com.zalladex.grammarlib.db.TestPlanDAO;
import com.zalladex.grammarlib.db.TestPlanTestDAO;
import com.zalladex.grammarlib.model.Product;
import com.zalladex.grammarlib.model.Question;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.StatTest;
import com.zalladex.grammarlib.model.TestPlan;
import com.zalladex.grammarlib.model.TestPlanTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

/** The study-plan jobs, run through the screens as joined, and the scheduling rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StudyPlanTest {

    /**
     * The screen driver, made fresh for each test in setUp and closed in tearDown.
     */
    private Screens s;
    /**
     * Application context used to build intents and to reach the alarm and notification services.
     */
    private final Context ctx = AppLib.getContext();

    @Before
    public void setUp() throws Exception {
        s = new Screens();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed or not, so the driver made in setUp is always
        // closed.
        s.close();
    }

    // ---- helpers: how a user moves through the screens ----

    /** Answers every question of the test screen, the first `wrong` of them wrong. */
    private <T extends Activity> T answerAll(TestActivity screen, int wrong, Class<T> end) throws Exception {
        // The model test behind the screen gives the question count, and the loop answers the
        // current question, then moves on.
        com.zalladex.grammarlib.model.Test test = test(screen);
        for (int i = 0; i < test.getQuestionCount(); i++) {
            Question q = test.getCurrentQuestion();
            // A wrong pick is the correct answer number plus one, wrapping round: with four
            // options, correct 2 gives 3 and correct 4 gives 4 % 4 + 1 = 1, so for answer numbers
            // from 1 to the option count it never hits the right one while there are at least two
            // options.
            click(answerButton(screen, i < wrong ? q.getCorrect() % q.getOptions().size() + 1 : q.getCorrect()));
            // After the last answer this same click leaves the test, so the next screen is
            // expected to be of class end.
            click(screen.findViewById(R.id.ImgNext));
        }
        // Waits for and returns the activity of the given class that the test screen opened.
        return s.next(screen, end);
    }

    /** A topic test of "Verb tenses" (two sets) with `wrong` answers wrong (2: grade 3). */
    private TestFinishedActivity finishedTest(int wrong) throws Exception {
        // The first category descriptor goes in as the question-set group, so the test covers all
        // of its sets.
        Intent intent = new Intent(ctx, TestSelectActivity.class)
                .putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, ContentLoader.getQuestionCategoryDescriptor().get(0));
        TestSelectActivity select = s.start(TestSelectActivity.class, intent);
        click(select.findViewById(R.id.ButtonStartTest));
        // The wrong count passes straight through, so finishedTest(2) yields the grade-3 result
        // the quick-plan tests expect.
        return answerAll(s.next(select, TestActivity.class), wrong, TestFinishedActivity.class);
    }

    /**
     * Finds a view of the wizard's current step: each step is a fragment, and the first visible
     * one holding the id wins; with none it fails the test.
     */
    private static View stepView(TestPlanCreateWizardActivity wizard, int id) {
        for (Fragment f : wizard.getSupportFragmentManager().getFragments()) {
            // Hidden step fragments can hold the same id, as ListViewOptions serves both the
            // duration and strategy steps, so only a visible fragment counts.
            if (f.isVisible() && f.getView().findViewById(id) != null) return f.getView().findViewById(id);
        }
        throw new AssertionError("no view in the shown step");
    }

    private static void pickDate(TestPlanCreateWizardActivity wizard, Calendar day) {
        click(stepView(wizard, R.id.EditTextDateStart));
        // The click on the start-date field is expected to have shown a date picker as the latest
        // dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from zero, as DatePickerDialog.updateDate expects, so the month
        // passes through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * The first n sets of the first category, copied into a new list so the plan gets a list of
     * its own rather than a subList view of the category's items.
     */
    private static List<QuestionSet> sets(int n) {
        return new ArrayList<>(ContentLoader.getQuestionCategoryDescriptor().get(0).getItems().subList(0, n));
    }

    /**
     * Builds an active plan and stores it with create; the rule tests then read the scheduled
     * tests straight from the returned plan.
     */
    private static TestPlan plan(Calendar start, int days, EnumStudyStrategy strategy, List<QuestionSet> sets, EnumDayOfWeek... weekDays) {
        TestPlan plan = new TestPlan();
        plan.setName("Plan");
        plan.setStatus(EnumTestPlanStatus.ACTIVE);
        // The start is stored in seconds, hence the division of the milliseconds by 1000.
        plan.setDateStart(start.getTimeInMillis() / 1000);
        plan.setWeekDays(Arrays.asList(weekDays));
        plan.setLearningDaysCount(days);
        plan.setStrategy(strategy);
        plan.setQuestionSets(sets);
        plan.create();
        return plan;
    }

    /** One test of one set, today. */
    private static TestPlan todayPlan() {
        // All week days are study days, so today counts whatever weekday it is.
        return plan(Calendar.getInstance(), 1, EnumStudyStrategy.EveryDayRepeatAll, sets(1), EnumDayOfWeek.values());
    }

    /** The colour filter on the improve-grade button's background (as its ripple's shape keeps it). */
    private static Object improveTint(View row) {
        // The improve button's background is a layer drawable, and layer 1 is the shape that
        // carries the tint.
        LayerDrawable ripple = (LayerDrawable) row.findViewById(R.id.ButtonImrpoveGrade).getBackground();
        // The filter sits in the private colorFilter field of the shape's constant state, read by
        // reflection; null means the button is not tinted.
        return ReflectionHelpers.getField(ripple.getDrawable(1).getConstantState(), "colorFilter");
    }

    // ---- jobs ----

    @Test
    public void quickPlanFromResultSchedulesTestsAndBadgeCountsThem() throws Exception {
        // Owning the package is what lets the quick-plan dialog create a plan; the next test shows
        // the button disabled without it.
        ProdManager.storeOwnedProduct(ProdManager.ITEM_PCKG_1);
        TestFinishedActivity finished = finishedTest(2);
        click(finished.findViewById(R.id.ButtonImrpoveGrade));
        // The quick-plan dialog is found by the tag it is shown under.
        DialogFragment dialog = (DialogFragment) finished.getSupportFragmentManager().findFragmentByTag("tag_dialog_create_study_plan");
        click(dialog.getView().findViewById(R.id.ButtonCreatePlan));
        // The OK button appears once the plan has been created.
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.ButtonOK).getVisibility());

        // grade 3: "take it easy", each of the two sets 3 times over the next 3 days, from tomorrow
        TestPlan plan = new TestPlanDAO().loadAll(null).get(0);
        // Two wrong answers give grade 3, which maps to the take-it-easy strategy.
        assertEquals(EnumStudyStrategy.TakeItEasy, plan.getStrategy());
        List<TestPlanTest> tests = new TestPlanTestDAO().loadAll(plan.getPlanId(), false, false);
        // Two sets taken three times each give 6 tests.
        assertEquals(6, tests.size());
        assertEquals(1, com.zalladex.grammarlib.lib.Helper.isDateToday(tests.get(0).getDateStartMilis()));
        // notifications are asked for, for the plan's reminders
        assertEquals(NotificationPermissionManager.RETURN_CODE_ENABLE_NOTIFICATIONS, shadowOf(finished).getLastRequestedPermission().requestCode);

        click(dialog.getView().findViewById(R.id.ButtonOK));
        assertEquals(View.GONE, finished.findViewById(R.id.ButtonImrpoveGrade).getVisibility());

        // the next day the main screen's badge counts the day's two tests
        AppLib.getDBInstance().getWritableDatabase().execSQL("UPDATE TestPlanTest SET DateStart = DateStart - ?", new Object[]{86400});
        // The update above subtracts 86400 seconds, one day, from every test's DateStart, so
        // tomorrow's tests fall due today.
        MainActivity main = s.start(MainActivity.class, null);
        // Take it easy spreads the 6 tests two a day, so the day shows one test of each set.
        assertEquals("2", ((TextView) main.findViewById(R.id.BadgeTestPlan)).getText().toString());
    }

    @Test
    public void quickPlanForUserWhoOwnsNothingOffersBuyDialog() throws Exception {
        // Product listings are known but nothing is owned, so the dialog can offer the purchase.
        PrefManager.getInstance().setProducts(Collections.singletonList(new Product(ProdManager.ITEM_PCKG_1, "$4.99", "inapp")));
        TestFinishedActivity finished = finishedTest(2);
        click(finished.findViewById(R.id.ButtonImrpoveGrade));
        DialogFragment dialog = (DialogFragment) finished.getSupportFragmentManager().findFragmentByTag("tag_dialog_create_study_plan");
        // With nothing owned, plan creation is disabled.
        assertFalse(dialog.getView().findViewById(R.id.ButtonCreatePlan).isEnabled());
        click(dialog.getView().findViewById(R.id.ContBuyFull));
        // Gives the buy dialog time to show.
        idle(5000);
        // Any shown dialog counts, since the buy dialog need not be the latest one.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DialogBuy && d.isShowing()));
        assertTrue(new TestPlanDAO().loadAll(null).isEmpty());
        // Opening the buy dialog neither creates a plan nor grants the package.
        assertFalse(ProdManager.hasFullProduct());
    }

    @Test
    public void wizardFromMainScreenCreatesListedPlan() throws Exception {
        MainActivity main = s.start(MainActivity.class, null);
        // With no plan yet the badge is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.BadgeTestPlan).getVisibility());
        click(main.findViewById(R.id.ContTestPlan));
        TestPlanActivity plans = s.next(main, TestPlanActivity.class);
        View list = fragment(plans, TestPlanFragmentPlanList.class).getView();
        // The plan list shows its empty state.
        assertEquals(View.VISIBLE, list.findViewById(R.id.ContNoTestPlans).getVisibility());
        click(list.findViewById(R.id.ButtonNewPlan));
        TestPlanCreateWizardActivity wizard = s.next(plans, TestPlanCreateWizardActivity.class);
        // The stepper's next button, shared by all wizard steps.
        View nextButton = wizard.findViewById(R.id.ms_stepNextButton);

        // 1: topics; nothing ticked is refused
        click(nextButton);
        // With no topic ticked, the wizard stays on step 1 and shows this toast.
        assertEquals(wizard.getString(R.string.msg_test_plan_questions_not_found), ShadowToast.getTextOfLatestToast());
        ExpandableListView topics = (ExpandableListView) stepView(wizard, R.id.ExpandableListView);
        // The adapter is kept so child rows can be built and their check boxes clicked.
        TestPlanQuestionSetAdapter adapter = (TestPlanQuestionSetAdapter) topics.getExpandableListAdapter();
        // a paid set of a user who owns nothing opens the buy dialog instead
        PrefManager.getInstance().setProducts(Collections.singletonList(new Product(ProdManager.ITEM_PCKG_1, "$4.99", "inapp")));
        // Group 1 has to be expanded before its children get flat list positions.
        topics.expandGroup(1);
        idle(1000);
        // Child 1 of group 1 is a paid set; its packed position is turned into a flat position for
        // the item click.
        topics.performItemClick(null, topics.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
        idle(0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogBuy);
        // Ticks the first two sets of group 0 through their check boxes in freshly built child
        // views.
        for (int i = 0; i < 2; i++) click(adapter.getChildView(0, i, false, null, topics).findViewById(R.id.CheckBoxQuestionSet));
        click(nextButton);
        // 2: start date; yesterday is refused, today is taken
        Calendar day = Calendar.getInstance();
        // One day before today.
        day.add(Calendar.DATE, -1);
        pickDate(wizard, day);
        click(nextButton);
        assertEquals(wizard.getString(R.string.msg_test_plan_date_invalid_before), ShadowToast.getTextOfLatestToast());
        // Today is accepted, and the next click moves on to the week-day step.
        pickDate(wizard, Calendar.getInstance());
        click(nextButton);
        // 3: every week day
        for (int id : new int[]{R.id.ChckMon, R.id.ChckTue, R.id.ChckWed, R.id.ChckThu, R.id.ChckFri, R.id.ChckSat, R.id.ChckSun}) {
            stepView(wizard, id).performClick(); // a check box without click listener answers false
        }
        click(nextButton);
        // 4: one week; 5: every day all topics; 6: name
        clickRow((ListView) stepView(wizard, R.id.ListViewOptions), 0);
        click(nextButton);
        // Option 3 is every day, all topics.
        clickRow((ListView) stepView(wizard, R.id.ListViewOptions), 3);
        click(nextButton);
        ((EditText) stepView(wizard, R.id.EditTextPlanName)).setText("Tenses week");
        click(wizard.findViewById(R.id.ms_stepCompleteButton));
        // The wizard finishes itself once the plan is saved.
        await(wizard::isFinishing);
        // back on the main screen, the badge shows today's two tests
        s.back(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.BadgeTestPlan).getVisibility());
        // Today is a study day, so both ticked sets are due: 2.
        assertEquals("2", text(main, R.id.BadgeTestPlan));

        // the plan is listed with its 7 × 2 tests, today's two first
        plans = s.start(TestPlanActivity.class, null);
        // A fresh plan screen lists the stored plan.
        list = fragment(plans, TestPlanFragmentPlanList.class).getView();
        LinearLayout items = list.findViewById(R.id.ContPlans);
        assertEquals(1, items.getChildCount());
        assertEquals("Tenses week", ((TextView) items.getChildAt(0).findViewById(R.id.TextViewPlanName)).getText().toString());
        click(items.getChildAt(0).findViewById(R.id.ButtonPlanTests));
        // The plan's tests are shown in the first child fragment of the list fragment.
        ListView tests = fragment(plans, TestPlanFragmentPlanList.class).getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.ListView);
        // Seven days of two sets each make 14 tests.
        assertEquals(14, tests.getAdapter().getCount());
        // The first row is today's test and offers to launch it.
        assertEquals(plans.getString(R.string.b_test_launch),
                ((TextView) tests.getAdapter().getView(0, null, tests).findViewById(R.id.NavigLaunchTest)).getText().toString());
    }

    @Test
    public void followingPlanTodayTestIsMarkedDoneAndPlanCompleted() throws Exception {
        TestPlan plan = todayPlan();
        // Position 1 opens the today tab, the same page the reminder notification opens.
        TestPlanActivity plans = s.start(TestPlanActivity.class, new Intent(ctx, TestPlanActivity.class).putExtra(Constants.BUNDLE_POSITION_ID, 1));
        ListView today = fragment(plans, TestPlanFragmentTodayView.class).getView().findViewById(R.id.ListView);
        // The one-day plan has just one test due today.
        assertEquals(1, today.getAdapter().getCount());
        clickRow(today, 0);
        // All answers right.
        TestFinishedActivity finished = answerAll(s.next(plans, TestActivity.class), 0, TestFinishedActivity.class);
        // a plan's test offers no new plan
        assertEquals(View.GONE, finished.findViewById(R.id.ButtonImrpoveGrade).getVisibility());

        // A taken plan test holds the id of the test result, so a positive id marks it done.
        assertTrue(new TestPlanTestDAO().loadAll(plan.getPlanId(), false, false).get(0).getTestId() > 0);
        // back on the study-plan screen the plan, all its tests taken, is completed
        s.start(TestPlanActivity.class, null);
        // Starting the plan screen is what checks for completion, and its only test is now taken.
        assertEquals(EnumTestPlanStatus.FINISHED, new TestPlanDAO().loadAll(null).get(0).getStatus());
    }

    @Test
    public void reminderAlarmShowsTodayCountAndRecommendationOpensTest() throws Exception {
        // The reminder is set for 8:30.
        PrefManager.getInstance().setNotificationTimerHour(8);
        PrefManager.getInstance().setNotificationTimerMinute(30);
        todayPlan();
        NotificationEventReceiver.setupAlarm(ctx);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The alarm repeats daily at 8:30.
        assertEquals(Arrays.asList(8, 30, AlarmManager.INTERVAL_DAY), Arrays.asList(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), alarm.getIntervalMs()));

        // the alarm fires: today's count, opening the today tab
        new NotificationEventReceiver().onReceive(ctx, shadowOf(alarm.operation).getSavedIntent());
        // The line above replays the intent saved in the alarm's pending intent, as if the alarm
        // had fired.
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1 carries the count of today's plan tests.
        Notification n = shadowOf(nm).getNotification(1);
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("1 test"));
        // A content intent can launch a stack of activities; the last one ends up on top, so it is
        // the screen opened.
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        TestPlanActivity plans = s.start(TestPlanActivity.class, opens[opens.length - 1]);
        // Page 1 of the pager is the today tab.
        assertEquals(1, ((ViewPager) plans.findViewById(R.id.ViewPager)).getCurrentItem());

        // with no plan test due, a recommendation built from the last result opens its test
        new TestPlanDAO().changeStatus(new TestPlanDAO().loadAll(null).get(0).getPlanId(), EnumTestPlanStatus.STOPPED);
        // A result with nine wrong answers gives the recommendation something to work from.
        finishedTest(9);
        PrefManager.getInstance().setRecommendationPopupEnabled(true);
        PrefManager.getInstance().setRecommendationNotificationEnabled(true);
        // With the plan stopped, no plan test is due, so this firing can only bring the
        // recommendation.
        new NotificationEventReceiver().onReceive(ctx, shadowOf(alarm.operation).getSavedIntent());
        // The recommendation notification, id 2, appears later, so the test waits for it.
        await(() -> shadowOf(nm).getNotification(2) != null);
        opens = shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntents();
        Intent test = opens[opens.length - 1];
        assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());
        // The opened test screen receives the test to run as an extra.
        assertNotNull(test.getSerializableExtra(Constants.BUNDLE_OBJ_TEST));
    }

    @Test
    public void deniedNotificationsShowRationaleScreen() {
        TestPlanActivity plans = s.start(TestPlanActivity.class, null);
        // With the rationale flag set, a denial leads to the explanation screen rather than to
        // silence.
        shadowOf(ctx.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        String[] perm = {Manifest.permission.POST_NOTIFICATIONS};
        // Feeds the denial straight to the activity's permission callback.
        plans.onRequestPermissionsResult(NotificationPermissionManager.RETURN_CODE_ENABLE_NOTIFICATIONS, perm, new int[]{PackageManager.PERMISSION_DENIED});
        NotificationsRequestPermissionActivity why = s.next(plans, NotificationsRequestPermissionActivity.class);
        // Yes asks for the permission again under the same request code.
        click(why.findViewById(R.id.ButtonYes));
        assertEquals(NotificationPermissionManager.RETURN_CODE_ENABLE_NOTIFICATIONS, shadowOf(why).getLastRequestedPermission().requestCode);
        why.onRequestPermissionsResult(NotificationPermissionManager.RETURN_CODE_ENABLE_NOTIFICATIONS, perm, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, today's-tests notifications are switched on.
        assertTrue(PrefManager.getInstance().isNotificationTestPlanTodayTestsEnabled());
        click(why.findViewById(R.id.TextViewSkip));
        // Skip just closes the screen.
        assertTrue(why.isFinishing());
    }

    @Test
    public void statisticsShowLatestPlanStartAndImproveButtonsPerSet() throws Exception {
        // A finished test gives the statistics tabs results to show.
        finishedTest(9);
        ProdManager.storeOwnedProduct(ProdManager.ITEM_PCKG_1);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DATE, 3);
        // A plan starting three days ahead, made before today's plan.
        plan(later, 1, EnumStudyStrategy.EveryDayRepeatAll, sets(1), EnumDayOfWeek.values());
        todayPlan();
        StatsTabsContainerActivity stats = s.start(StatsTabsContainerActivity.class, null);
        // The summary shows the start date of the plan made three days ahead, in the short date
        // format of the original locale.
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT, LangManager.getOriginalLocale()).format(later.getTime()),
                text(fragment(stats, StatsSummaryFragment.class).getView(), R.id.TextViewTestNextTestVal));

        // a set already in a plan has its improve button tinted; a row reused for the other set is not
        ((ViewPager) stats.findViewById(R.id.ViewPager)).setCurrentItem(2);
        idle(100);
        ListView list = fragment(stats, StatsQuestionSetsFragment.class).getView().findViewById(R.id.ListViewQuestionSets);
        // Row order is not fixed, so the row index is found by matching the first row's code
        // against the set in the plan.
        int inPlan = ((StatTest) list.getAdapter().getItem(0)).getCode().equals(sets(1).get(0).getCode()) ? 0 : 1;
        // Built without a reused view.
        View row = list.getAdapter().getView(inPlan, null, list);
        assertNotNull(improveTint(row));
        // The same row is handed back as the reused view for the other set, so the tint has to be
        // cleared on reuse.
        row = list.getAdapter().getView(1 - inPlan, row, list);
        assertNull(improveTint(row));
    }

    // ---- rules ----

    @Test
    public void schedulingFollowsWeekDaysDurationAndStrategy() {
        // from Monday 7 Jan 2030, two weeks, Mondays and Wednesdays: the 7th, 9th, 14th and 16th
        Calendar monday = new GregorianCalendar(2030, Calendar.JANUARY, 7, 10, 0);
        List<QuestionSet> two = sets(2);
        // Fourteen days from the 7th, with Mondays and Wednesdays, give four study days, since the
        // 21st is day 15.
        TestPlan easy = plan(monday, 14, EnumStudyStrategy.TakeItEasy, two, EnumDayOfWeek.Monday, EnumDayOfWeek.Wednesday);
        // 3 × 2 sets = 6 tests, the extra ones on the first days, the sets taken in turn
        List<Integer> days = new ArrayList<>();
        List<String> codes = new ArrayList<>();
        // Each test's start is reduced to its day of the month, alongside its set code.
        for (TestPlanTest t : easy.getTests()) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(t.getDateStartMilis());
            days.add(c.get(Calendar.DAY_OF_MONTH));
            codes.add(t.getCode());
        }
        // Six tests over four days put two on each of the first two days and one on each of the
        // rest.
        assertEquals(Arrays.asList(7, 7, 9, 9, 14, 16), days);
        String a = two.get(0).getCode(), b = two.get(1).getCode();
        assertEquals(Arrays.asList(a, b, a, b, a, b), codes);
        // every study day, all sets: 4 days × 2 sets; "never seen it": 7 per set
        assertEquals(8, plan(monday, 14, EnumStudyStrategy.EveryDayRepeatAll, two, EnumDayOfWeek.Monday, EnumDayOfWeek.Wednesday).getTests().size());
        // With only Mondays there are two study days, the 7th and the 14th, yet the count is still
        // seven per set.
        assertEquals(14, plan(monday, 14, EnumStudyStrategy.NeverSeenIt, two, EnumDayOfWeek.Monday).getTests().size());

        // week days, duration and strategy are stored and read back
        TestPlan stored = new TestPlanDAO().loadAll(null).get(2);
        // loadAll(null) puts the first of the three plans made here at index 2.
        assertEquals(easy.getPlanId(), stored.getPlanId());
        assertEquals(Arrays.asList(EnumDayOfWeek.Monday, EnumDayOfWeek.Wednesday), stored.getWeekDays());
        assertEquals(14, stored.getLearningDaysCount());
        assertEquals(EnumStudyStrategy.TakeItEasy, stored.getStrategy());
    }

    @Test
    public void planIsCompletedWhenAllTestsAreTakenOrOver() {
        // All of this plan's days are ahead, so none is over and only taking tests can finish it.
        Calendar future = new GregorianCalendar(2030, Calendar.JANUARY, 7, 10, 0);
        // Two days on every week day with one set give two tests.
        TestPlan plan = plan(future, 2, EnumStudyStrategy.EveryDayRepeatAll, sets(1), EnumDayOfWeek.values());
        TestPlanTestDAO testDAO = new TestPlanTestDAO();
        TestPlanDAO planDAO = new TestPlanDAO();
        List<TestPlanTest> tests = testDAO.loadAll(plan.getPlanId(), false, false);
        assertEquals(tests.size(), testDAO.loadAll(0, false, false).size()); // no filter: every entry
        // Marks the first test as taken by giving it a test result id.
        testDAO.setTestId(tests.get(0).getId(), 1);
        planDAO.setCompletedIfAllTestsFinished();
        // One of two taken is not enough.
        assertEquals(EnumTestPlanStatus.ACTIVE, planDAO.loadAll(null).get(0).getStatus());
        assertTrue(new TestPlan().hasActivePlan());
        testDAO.setTestId(tests.get(1).getId(), 2);
        planDAO.setCompletedIfAllTestsFinished();
        TestPlan done = planDAO.loadAll(null).get(0);
        assertEquals(EnumTestPlanStatus.FINISHED, done.getStatus());
        // Finishing also stamps a completion date.
        assertTrue(done.getDateCompleted() > 0);

        // a plan whose days are all over is finished too, taken or not
        plan(new GregorianCalendar(2020, Calendar.JANUARY, 6, 10, 0), 2, EnumStudyStrategy.EveryDayRepeatAll, sets(1), EnumDayOfWeek.values());
        // The 2030 plan is already finished, and the 2020 plan's two days ended long ago, so no
        // plan is active.
        assertFalse(new TestPlan().hasActivePlan());
    }
}
