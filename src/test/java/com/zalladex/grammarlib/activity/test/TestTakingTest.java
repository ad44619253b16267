/*
 * Runs the test-taking flows end to end on the sample content. The main path goes from the main
 * screen's test tile through the tabs and the selection screen to TestActivity and its finished
 * screen, with further tests for placement, search, error-first and paid-content paths. answerAll
 * is the shared engine: it answers every question of the running test, picks a wrong option for
 * the first N, records their ids in wrongIds, and returns the screen the test ends on. Results are
 * checked in three places: the screen's texts, the rows stored by UserTestDAO and
 * UserTestQuestionDAO, and what the harness's server received, read back over HTTP or from its
 * bug-report list.
 */
package com.zalladex.grammarlib.activity.test;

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
import static com.zalladex.grammarlib.Screens.text;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.Screens;
import com.zalladex.grammarlib.activity.dialog.DialogBuy;
import com.zalladex.grammarlib.activity.dialog.DialogReportBug;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.activity.placement.PlacementTestFinishedActivity;
import com.zalladex.grammarlib.activity.placement.PlacementTestStartActivity;
import com.zalladex.grammarlib.activity.results.ResultsDetailActivity;
import com.zalladex.grammarlib.activity.search.SearchCursorAdapter;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.db.SearchDAO;
import com.zalladex.grammarlib.db.UserTestDAO;
import com.zalladex.grammarlib.db.UserTestQuestionDAO;
import com.zalladex.grammarlib.model.Product;
import com.zalladex.grammarlib.model.Question;
import com.zalladex.grammarlib.model.QuestionSetGroup;
import com.zalladex.grammarlib.model.TestAggrInfo;
import com.zalladex.grammarlib.model.UserTest;
import com.zalladex.grammarlib.model.UserTestQuestion;
import com.zalladex.grammarlib.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The test-taking jobs, each from its start screen as a user runs it, on the sample content and
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TestTakingTest {

    /**
     * Static so the static awaitPosted can build its URL. It is reassigned from the fresh harness
     * in every setUp.
     */
    private static StubServer server;
    private Screens s;
    /** Ids of the questions answered wrong by the last answerAll. */
    private final List<Integer> wrongIds = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        s = new Screens();
        server = s.server;
    }

    @After
    public void tearDown() {
        s.close();
    }

    // ---- helpers: how a user moves through the screens ----

    private static Intent groupIntent(QuestionSetGroup group) {
        // Opens the selection screen directly on a category, skipping the tabs, for tests that
        // need no navigation.
        return new Intent(AppLib.getContext(), TestSelectActivity.class).putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, group);
    }

    /** Main screen → test tile: the test categories screen with its tabs. */
    private TestDescriptorActivityWithTabs openTestTile() {
        MainActivity main = s.start(MainActivity.class, null);
        click(main.findViewById(R.id.ContTest));
        // The test tile leads to the tabbed categories screen, which is returned to the caller.
        return s.next(main, TestDescriptorActivityWithTabs.class);
    }

    private static void errorsTab(TestDescriptorActivityWithTabs tabs) {
        ((TabLayout) tabs.findViewById(R.id.Tabs)).getTabAt(2).select();
        // Tab index 2 is the errors tab. The short idle lets its fragment appear.
        idle(100);
    }

    /** Answers every question, the first `wrong` of them wrong, then taps next; returns the end screen. */
    private <T extends Activity> T answerAll(TestActivity screen, int wrong, Class<T> end) {
        // Cleared first, so wrongIds holds only the ids from this run.
        wrongIds.clear();
        com.zalladex.grammarlib.model.Test test = screen.getTest();
        for (int i = 0; i < test.getQuestionCount(); i++) {
            // Reads the question on screen now. Tapping next moves the test to the following one.
            Question q = test.getCurrentQuestion();
            // The wrong option is the correct one shifted by one and wrapped, all 1-based. With 4
            // options, correct 2 gives 3, and correct 4 gives 4 % 4 + 1 = 1.
            int option = i < wrong ? q.getCorrect() % q.getOptions().size() + 1 : q.getCorrect();
            if (i < wrong) wrongIds.add(q.getId());
            click(answerButton(screen, option));
            click(screen.findViewById(R.id.ImgNext));
        }
        // After the last next, the test screen finishes itself and opens the end screen passed in.
        assertTrue(screen.isFinishing());
        return s.next(screen, end);
    }

    /** Waits until the server's error statistics list the given questions. */
    private static void awaitPosted(List<Integer> ids) throws InterruptedException {
        // Polls because the answers are posted in the background. Any network or read error just
        // counts as not yet posted.
        await(() -> {
            // Built from the app id and the current language, so it queries the statistics for the
            // content the test used.
            try (InputStream in = new URL(server.getBaseUrl() + "/v1/tests/resultAggr/errFirst/" + AppLib.APP_ID.value() + "/"
                    + LangManager.getInstance().getCurrentLanguage()).openStream()) {
                String data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // A substring check on the response body: each id must appear somewhere in it.
                return ids.stream().allMatch(id -> data.contains(String.valueOf(id)));
            } catch (Exception e) {
                return false;
            }
        });
    }

    // ---- jobs ----

    @Test
    public void topicTestFromMainScreenIsGradedStoredAndPosted() throws Exception {
        TestDescriptorActivityWithTabs tabs = openTestTile();
        // Row 0 of the topics list is the first category.
        clickRow((ListView) fragment(tabs, TestDescriptorFragmentTopicsView.class).getView().findViewById(R.id.ListViewDescriptor), 0);
        TestSelectActivity select = s.next(tabs, TestSelectActivity.class);
        click(select.findViewById(R.id.ButtonStartTest));
        TestActivity screen = s.next(select, TestActivity.class);
        // Verb tenses: 5 + 5 questions, the paid one left out without the full product.
        assertEquals(9, screen.getTest().getQuestionCount());

        // Two wrong out of nine leaves seven right, the counts checked next.
        TestFinishedActivity finished = answerAll(screen, 2, TestFinishedActivity.class);
        assertEquals("7", text(finished, R.id.TextViewCorrectCnt));
        assertEquals("2", text(finished, R.id.TextViewErrorCnt));
        assertFalse(text(finished, R.id.TextViewTestDuration).isEmpty());
        // t_test_result_3 is the verdict for this score. A perfect run in
        // classTestThroughClassesTab gets t_test_result_1.
        assertEquals(finished.getString(R.string.t_test_result_3), text(finished, R.id.TextViewTestResult));

        // The first stored test is the only one saved in this test.
        UserTest stored = new UserTestDAO().loadAll(0).get(0);
        assertEquals("Verb tenses Present simple, Past simple", stored.getTestName());
        assertEquals(2, stored.getErrorCount());
        List<UserTestQuestion> answers = new UserTestQuestionDAO().loadAll(stored.getTestId());
        // One stored answer per question asked.
        assertEquals(9, answers.size());
        // the reminder alarm is armed, and the answers reach the server's error statistics
        assertNotNull(shadowOf((AlarmManager) AppLib.getContext().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        awaitPosted(wrongIds);
    }

    @Test
    public void classTestThroughClassesTab() {
        TestDescriptorActivityWithTabs tabs = openTestTile();
        // Uses row 0 of the classes tab this time, so the stored test is the class kind checked at
        // the end.
        clickRow((ListView) fragment(tabs, TestDescriptorFragmentClassesView.class).getView().findViewById(R.id.ListViewDescriptor), 0);
        TestSelectActivity select = s.next(tabs, TestSelectActivity.class);
        click(select.findViewById(R.id.ButtonStartTest));
        TestFinishedActivity finished = answerAll(s.next(select, TestActivity.class), 0, TestFinishedActivity.class);
        // No wrong answers gives ten right and the best verdict.
        assertEquals("10", text(finished, R.id.TextViewCorrectCnt));
        assertEquals("0", text(finished, R.id.TextViewErrorCnt));
        assertEquals(finished.getString(R.string.t_test_result_1), text(finished, R.id.TextViewTestResult));
        // A test started from the classes tab is expected to store category id type 1.
        assertEquals(1, new UserTestDAO().loadAll(0).get(0).getCategoryIdType());
    }

    @Test
    public void helpersDuringTest() {
        // Preselects one set of the first category, so every question comes from present simple.
        TestSelectActivity select = s.start(TestSelectActivity.class, groupIntent(ContentLoader.getQuestionCategoryDescriptor().get(0))
                .putExtra(Constants.BUNDLE_QUESTION_SET_CODE, "en_present_simple"));
        click(select.findViewById(R.id.ButtonStartTest));
        TestActivity screen = s.next(select, TestActivity.class);

        // the theory of the question's set
        click(screen.findViewById(R.id.ImageLearn));
        // Dialog fragments are found by tag. The theory dialog must be showing before it is
        // dismissed.
        DialogFragment learn = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("tag_dialog_learn");
        assertTrue(learn.getDialog().isShowing());
        learn.dismiss();

        // bug report about the current question goes to the server
        click(screen.findViewById(R.id.ImageBug));
        // The bug report is a plain Dialog, not a fragment, so it is taken from ShadowDialog.
        DialogReportBug bug = (DialogReportBug) ShadowDialog.getLatestDialog();
        ((EditText) bug.findViewById(R.id.EditTextBugDescription)).setText("typo in question");
        // The report is only checked at the end of the test, giving it time to reach the server.
        click(bug.findViewById(R.id.ButtonYes));

        // calculator: 12 + 3 × 2 = 30 (a pocket calculator works left to right)
        click(screen.findViewById(R.id.ImageCalculator));
        DialogFragment calc = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("tag_dialog_calc");
        View keys = calc.getView();
        // Each key is found by its view tag and clicked once.
        for (String key : new String[]{"1", "2", "+", "3", "*", "2", "="}) click(keys.findViewWithTag(key));
        assertEquals("30", ((TextView) keys.findViewById(R.id.TextViewCalcDisplay)).getText().toString());
        calc.dismiss();
        // Lets the dismissal finish before the pen is opened.
        idle(0);

        // the pen: open the pad, draw, rub out, close with back
        click(screen.findViewById(R.id.ImagePen));
        View pad = screen.findViewById(R.id.FabricView);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ContFabricView).getVisibility());
        // Each touch event must be consumed for the stroke to continue.
        assertTrue(pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertTrue(pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0)));
        assertTrue(pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 80, 0)));
        click(screen.findViewById(R.id.ImageRubber));
        // This first back press closes the drawing pad rather than the test.
        screen.onBackPressed();
        assertEquals(View.GONE, screen.findViewById(R.id.ContFabricView).getVisibility());

        // quitting: back asks first, "quit" closes the test
        idle(1000);
        screen.onBackPressed();
        idle(0);
        DialogFragment exit = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("tag_dialog_exit");
        click(exit.getView().findViewById(R.id.ButtonOK));
        assertTrue(screen.isFinishing());
        // The report list is printed in the failure message, so a miss shows what did arrive.
        assertTrue(server.getBugReports().toString(), server.getBugReports().toString().contains("typo in question"));
    }

    @Test
    public void afterTestRunAgainShowResultAndRatingBanner() {
        // the fourth test launched asks for a rating (every second one after the third)
        for (int i = 0; i < 3; i++) PrefManager.getInstance().addTestsLaunchedCount();
        TestSelectActivity select = s.start(TestSelectActivity.class, groupIntent(ContentLoader.getQuestionCategoryDescriptor().get(0)));
        click(select.findViewById(R.id.ButtonStartTest));
        TestFinishedActivity finished = answerAll(s.next(select, TestActivity.class), 1, TestFinishedActivity.class);

        assertEquals(View.VISIBLE, finished.findViewById(R.id.ContRating).getVisibility());
        // The first yes turns the banner into a request to rate. The second opens a view intent
        // and records the answer checked below.
        click(finished.findViewById(R.id.ButtonRatingYes));
        assertEquals(finished.getString(R.string.t_rating_give_rating), text(finished, R.id.TextViewRating));
        click(finished.findViewById(R.id.ButtonRatingYes));
        assertEquals(Intent.ACTION_VIEW, shadowOf(finished).getNextStartedActivity().getAction());
        assertEquals(Constants.RATE_US_YES, PrefManager.getInstance().getRateUs());

        click(finished.findViewById(R.id.ButtonShowTestResult));
        Intent detail = shadowOf(finished).getNextStartedActivity();
        assertEquals(ResultsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the id of the test just stored; -1 would mean the extra is
        // missing.
        assertEquals(new UserTestDAO().loadAll(0).get(0).getTestId(), detail.getIntExtra(Constants.BUNDLE_TEST_ID, -1));

        click(finished.findViewById(R.id.ButtonRunAgain));
        TestActivity rerun = s.next(finished, TestActivity.class);
        // Nine again: the same category without the full product, as in the topic test.
        assertEquals(9, rerun.getTest().getQuestionCount());
        // The rerun starts a new user test, so its error count is back to zero even though the
        // previous run had one error.
        assertEquals(0, rerun.getTest().getUserTest().getErrorCount());
    }

    @Test
    public void placementTest() {
        PlacementTestStartActivity startScreen = s.start(PlacementTestStartActivity.class, null);
        ((Spinner) startScreen.findViewById(R.id.SpinnerClasses)).setSelection(2);
        idle(100);
        // Elementary: four sets, one left out of placement, two questions each
        assertTrue(text(startScreen, R.id.TextViewPlacementTestQuestionCount).endsWith(": 6"));
        click(startScreen.findViewById(R.id.ButtonContinue));
        TestActivity screen = s.next(startScreen, TestActivity.class);
        assertEquals(EnumTestType.PLACEMENT, screen.getTest().getTestType());
        // Three wrong out of six gives the "3 of 6" and "50%" checked in the result text.
        PlacementTestFinishedActivity result = answerAll(screen, 3, PlacementTestFinishedActivity.class);
        assertTrue(text(result, R.id.TextViewTestErrors).contains("3 of 6"));
        assertTrue(text(result, R.id.TextViewTestErrors).contains("50%"));
    }

    @Test
    public void errorFirstTestFromServerErrorData() throws Exception {
        // a topic test with two wrong answers posts them; the error data comes back from the server
        TestSelectActivity select = s.start(TestSelectActivity.class, groupIntent(ContentLoader.getQuestionCategoryDescriptor().get(0)));
        click(select.findViewById(R.id.ButtonStartTest));
        answerAll(s.next(select, TestActivity.class), 2, TestFinishedActivity.class);
        // Copied so the ids stay fixed for the comparison at the end.
        List<Integer> wrong = new ArrayList<>(wrongIds);
        awaitPosted(wrong);
        // The fetch is asynchronous, so the stored data is awaited before the tabs read it.
        TestAggrInfo.fetchLastAggrInfoFromServer();
        await(() -> PrefManager.getInstance().getLastTestAggrErrFirstInfoData() != null);

        // without the full version the errors tab only offers it
        TestDescriptorActivityWithTabs tabs = openTestTile();
        errorsTab(tabs);
        // Gives the errors fragment time to load before its purchase panel is checked.
        idle(1000);
        assertEquals(View.VISIBLE, fragment(tabs, TestDescriptorFragmentErrorsView.class).getView().findViewById(R.id.ContPurchaseFull).getVisibility());

        // A fresh tabs screen is opened after the purchase so it reads the new ownership.
        ProdManager.storeOwnedProduct(ProdManager.ITEM_PCKG_1);
        tabs = openTestTile();
        errorsTab(tabs);
        clickRow((ListView) fragment(tabs, TestDescriptorFragmentErrorsView.class).getView().findViewById(R.id.ListViewDescriptor), 0);
        select = s.next(tabs, TestSelectActivity.class);
        // Opened from the errors tab, the selection screen comes with errors-first ticked.
        assertTrue(((CheckBox) select.findViewById(R.id.CheckBoxErrorsFirst)).isChecked());
        click(select.findViewById(R.id.ButtonStartTest));
        TestActivity errorScreen = s.next(select, TestActivity.class);
        // the difficulty shows with the other icons, none of them over the right/wrong counters
        assertEquals(View.VISIBLE, errorScreen.findViewById(R.id.ImgDifficulty).getVisibility());
        Rect counters = new Rect(), icons = new Rect();
        errorScreen.findViewById(R.id.ErrorCountContainer).getGlobalVisibleRect(counters);
        ((View) errorScreen.findViewById(R.id.ImgDifficulty).getParent()).getGlobalVisibleRect(icons);
        // Both rectangles are printed on failure. Rectangles that only touch at an edge do not
        // count as intersecting.
        assertFalse(counters + " " + icons, Rect.intersects(counters, icons));
        com.zalladex.grammarlib.model.Test errorTest = errorScreen.getTest();
        List<Integer> ids = new ArrayList<>(Arrays.asList(errorTest.getCurrentQuestion().getId()));
        while (errorTest.loadNextQuestion()) ids.add(errorTest.getCurrentQuestion().getId());
        // Compared as sets: the error-first test must hold exactly the questions answered wrong,
        // in any order.
        assertEquals(new java.util.HashSet<>(wrong), new java.util.HashSet<>(ids));
    }

    @Test
    public void searchOpensTestSelectionWithSetPreselected() {
        MainActivity main = s.start(MainActivity.class, null);
        // The search may return several rows. The loop that follows stops on the en_past_simple
        // row, leaving the cursor there.
        android.database.Cursor cursor = new SearchDAO().search("past");
        while (cursor.moveToNext() && !cursor.getString(cursor.getColumnIndexOrThrow("QuestionSetCode")).equals("en_past_simple")) ;
        SearchCursorAdapter adapter = new SearchCursorAdapter(main, cursor, false);
        // The row is built and bound by hand from the cursor's current row, as the list would do
        // it.
        View row = adapter.newView(main, cursor, null);
        adapter.bindView(row, main, cursor);
        click(row.findViewById(R.id.ButtonOpenTest));
        TestSelectActivity select = s.next(main, TestSelectActivity.class);
        ListView sets = select.findViewById(R.id.ListViewQuestionSets);
        // Of the category's two sets, only the second, past simple, is ticked.
        assertEquals(Arrays.asList(false, true), Arrays.asList(sets.isItemChecked(0), sets.isItemChecked(1)));
        click(select.findViewById(R.id.ButtonStartTest));
        com.zalladex.grammarlib.model.Test test = s.next(select, TestActivity.class).getTest();
        // The test is built from that single set.
        assertEquals(Arrays.asList("en_past_simple"), new ArrayList<>(test.getQuestionSetCodes()));
    }

    @Test
    public void paidCategoryOpensBuyDialogForUserWhoOwnsNothing() {
        // the store's price list is there; the user owns nothing
        PrefManager.getInstance().setProducts(Collections.singletonList(new Product(ProdManager.ITEM_PCKG_1, "$4.99", "inapp")));
        // Marks category 1 as paid only for this block. The finally clause restores an empty code,
        // because ContentLoader's data is shared with later tests.
        ContentLoader.getQuestionCategoryDescriptor().get(1).setPaidCode(ProdManager.ITEM_PCKG_1);
        try {
            TestDescriptorActivityWithTabs tabs = openTestTile();
            clickRow((ListView) fragment(tabs, TestDescriptorFragmentTopicsView.class).getView().findViewById(R.id.ListViewDescriptor), 1);
            // No screen is started; the buy dialog opens instead.
            assertNull(shadowOf(tabs).getNextStartedActivity());
            assertTrue(ShadowDialog.getLatestDialog() instanceof DialogBuy);
        } finally {
            ContentLoader.getQuestionCategoryDescriptor().get(1).setPaidCode("");
        }
        // a paid question set among the chosen ones (as search or stats open it) does the same
        TestSelectActivity select = s.start(TestSelectActivity.class, groupIntent(ContentLoader.getQuestionCategoryDescriptor().get(1)));
        // Clears the recorded dialogs so the check below sees only the dialog from this tap.
        ShadowDialog.reset();
        click(select.findViewById(R.id.ButtonStartTest));
        assertNull(shadowOf(select).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogBuy);
    }

    // ---- rules the screens rest on ----

    @Test
    public void answerEvaluationCountsAndStoredAnswers() {
        // Category 1 has a paid set in its second row, which is unticked next.
        TestSelectActivity select = s.start(TestSelectActivity.class, groupIntent(ContentLoader.getQuestionCategoryDescriptor().get(1)));
        ListView sets = select.findViewById(R.id.ListViewQuestionSets);
        clickRow(sets, 1); // leave the paid set out
        click(select.findViewById(R.id.ButtonStartTest));
        TestActivity screen = s.next(select, TestActivity.class);
        com.zalladex.grammarlib.model.Test test = screen.getTest();
        Question q = test.getCurrentQuestion();
        // The same wrapping as in answerAll: the option after the correct one, going back to 1
        // after the last.
        int wrongOption = q.getCorrect() % q.getOptions().size() + 1;
        click(answerButton(screen, wrongOption));
        // a second tap on the same question does not count
        click(answerButton(screen, q.getCorrect()));
        // The second tap is ignored, so the counts stay at one error and no correct answers.
        assertEquals("0", text(screen, R.id.TextViewCorrectCountVal));
        assertEquals("1", text(screen, R.id.TextViewErrorCountVal));
        // After an answer, the screen shows the correct answer text.
        assertEquals(q.getCorrectAnswer(), text(screen, R.id.TextViewAnswer));
        // an option outside the question is wrong and stored as an empty answer
        assertFalse(test.evalAnswer(q.getOptions().size() + 1));
        List<UserTestQuestion> stored = new UserTestQuestionDAO().loadAll(test.getUserTest().getTestId());
        // Two rows are stored: the wrong tap and the out-of-range answer. The ignored second tap
        // stores nothing.
        assertEquals(2, stored.size());
        // The stored answer is the chosen option's text as getAnswerText renders it, using the
        // 0-based index wrongOption - 1.
        assertEquals(com.zalladex.grammarlib.model.Test.getAnswerText(q.getOptions().get(wrongOption - 1)), stored.get(0).getAnswer());
        assertFalse(stored.get(0).isCorrect());
        assertEquals("", stored.get(1).getAnswer());
    }

    @Test
    public void paidQuestionsOnlyWithFullProduct() {
        // With the full product, the paid question is included: ten questions instead of nine.
        ProdManager.storeOwnedProduct(ProdManager.ITEM_PCKG_1);
        TestSelectActivity select = s.start(TestSelectActivity.class, groupIntent(ContentLoader.getQuestionCategoryDescriptor().get(0)));
        click(select.findViewById(R.id.ButtonStartTest));
        assertEquals(10, s.next(select, TestActivity.class).getTest().getQuestionCount());
    }
}
