/*
 * Each test builds its history with take(), which drives the Test model through start, answers and
 * stop. It then opens screens through Screens and checks their lists, counts, grade images and the
 * intents they start. setUp gives every test a fresh Screens, and tearDown closes it and empties
 * the recorded WebView scripts. The last two tests check the StatManager sums and the
 * TestRecommendationBuilder order directly, without any screen.
 */
package com.zalladex.grammarlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zalladex.grammarlib.Screens.await;
import static com.zalladex.grammarlib.Screens.click;
import static com.zalladex.grammarlib.Screens.clickRow;
import static com.zalladex.grammarlib.Screens.fragment;
import static com.zalladex.grammarlib.Screens.idle;
import static com.zalladex.grammarlib.Screens.row;
import static com.zalladex.grammarlib.Screens.started;
import static com.zalladex.grammarlib.Screens.text;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.Screens;
import com.zalladex.grammarlib.activity.learn.LearnMainActivity;
import com.zalladex.grammarlib.activity.learn.LearnSelectActivity;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.activity.results.ResultsActivity;
import com.zalladex.grammarlib.activity.results.ResultsDetailActivity;
import com.zalladex.grammarlib.activity.stats.StatsQuestionSetsFragment;
import com.zalladex.grammarlib.activity.stats.StatsSummaryFragment;
import com.zalladex.grammarlib.activity.stats.StatsTabsContainerActivity;
import com.zalladex.grammarlib.activity.stats.StatsTopicsFragment;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.activity.test.TestDescriptorActivity;
import com.zalladex.grammarlib.activity.test.TestSelectActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.StatManager;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.db.QuestionSetCompletionDAO;
import com.zalladex.grammarlib.db.TestPlanTestDAO;
import com.zalladex.grammarlib.db.UserTestDAO;
import com.zalladex.grammarlib.model.Question;
import com.zalladex.grammarlib.model.QuestionSetCompletion;
import com.zalladex.grammarlib.model.QuestionSetGroup;
import com.zalladex.grammarlib.model.Stat;
import com.zalladex.grammarlib.model.StatTest;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestFactory;
import com.zalladex.grammarlib.model.TestPlanTest;
import com.zalladex.grammarlib.model.TestRecommendation;
import com.zalladex.grammarlib.model.TestRecommendationBuilder;
import com.zalladex.grammarlib.model.UserTest;
import com.zalladex.grammarlib.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Learning texts, results history, statistics and the recommended test, each from the main screen
 * after tests were taken (through the test model, as the test screen stores them), plus the sums
 * and the recommendation order they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LearnResultsStatsTest.RecordingWebView.class)
public class LearnResultsStatsTest {

    /**
     * 86,400,000 ms. take() subtracts daysAgo of these, so daysAgo 20 puts the start 20 days and
     * one minute in the past.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * A new Screens is built in setUp for each test, so every test gets its own server instance
     * and an emptied history.
     */
    private Screens s;
    private StubServer server;

    /** Keeps every script a WebView ran (the framework shadow keeps only the last). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so it outlives each WebView and each test; tearDown clears it, which makes index
         * 0 the first script of the current test.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Delegating keeps what the framework shadow does with the call, such as recording the
            // last script.
            super.evaluateJavascript(script, callback);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The constructor starts the app process and the server and clears the preferences,
        // history and test plans, so no test here sees another's results or plan rows.
        s = new Screens();
        server = s.server;
    }

    @After
    public void tearDown() {
        // Closing stops the server and destroys the screens opened through s.start; activities
        // built directly with Robolectric are not among them.
        s.close();
        RecordingWebView.scripts.clear();
    }

    // ---- helpers ----

    /** The codes of the question sets of the test a screen was asked to start. */
    private static List<String> testCodes(Intent intent) {
        // Copied before sorting so the Test carried in the intent is left unchanged, and sorted so
        // the comparison does not depend on the order the codes were stored in.
        List<String> codes = new ArrayList<>(((Test) intent.getSerializableExtra(Constants.BUNDLE_OBJ_TEST)).getQuestionSetCodes());
        Collections.sort(codes);
        return codes;
    }

    private static QuestionSetGroup group(int index) {
        // Index 0 is the category holding the present simple and past simple sets (category id 1
        // in the stats checks), and index 1 is the one holding articles (id 2).
        return ContentLoader.getQuestionCategoryDescriptor().get(index);
    }

    /**
     * Takes a test on one question set as the test screen does (start, answer each question, stop),
     * the first `wrong` answers wrong, started `daysAgo` days ago.
     */
    private static UserTest take(QuestionSetGroup group, String code, int wrong, int daysAgo) throws Exception {
        // The sums in the tests below rely on this giving 5 questions for present simple and for
        // articles, and 4 for past simple.
        Test test = new TestFactory(EnumTestType.EXAM).createTest(group, Collections.singletonList(code), 10, false);
        test.start();
        // Back-dated after start(); the extra 60000 ms puts even a daysAgo 0 test one minute in
        // the past, so its start comes before its stop.
        test.getUserTest().setDateStarted(System.currentTimeMillis() - daysAgo * DAY - 60000);
        for (int i = 0; i < test.getQuestionCount(); i++) {
            // For i = 0 the current question is the one start() left; each later question is
            // loaded first.
            if (i > 0) test.loadNextQuestion();
            Question q = test.getCurrentQuestion();
            // A wrong answer is the next option, wrapping round, with options numbered from 1:
            // with 4 options and correct 2 it answers 3, and with correct 4 it answers 1.
            test.evalAnswer(i < wrong ? q.getCorrect() % q.getOptions().size() + 1 : q.getCorrect());
        }
        test.stop(true);
        Thread.sleep(5); // completions are ordered by their time
        return test.getUserTest();
    }

    private static List<String> recommendedCodes() throws InterruptedException {
        // The builder is a shared singleton, so its recommendations reflect whatever completions
        // exist when initRecomendationsAsync runs.
        TestRecommendationBuilder builder = TestRecommendationBuilder.getInstance();
        // A one-element array, because the lambda can only capture an effectively final variable
        // yet must set the flag.
        boolean[] done = {false};
        builder.initRecomendationsAsync(() -> done[0] = true);
        // Polls the main looper until the callback has run, up to the timeout of Screens.await.
        await(() -> done[0]);
        List<String> codes = new ArrayList<>();
        for (TestRecommendation r : builder.getRecommendations()) codes.add(r.getCode());
        return codes;
    }

    // ---- jobs ----

    @org.junit.Test
    public void learnTextFromLearnTileAndTestFromIt() throws Exception {
        // One wrong answer of five, taken today; the count and grade checks below use these
        // numbers.
        take(group(0), "en_present_simple", 1, 0);
        MainActivity main = s.start(MainActivity.class, null);
        click(main.findViewById(R.id.ContLearn));
        TestDescriptorActivity categories = s.next(main, TestDescriptorActivity.class);
        clickRow(categories.findViewById(R.id.ListViewDescriptor), 0);
        LearnSelectActivity select = s.next(categories, LearnSelectActivity.class);

        // only the set with a learning text is listed
        ListView sets = select.findViewById(R.id.ListViewQuestionSets);
        // Present simple is the set taken above; the category's other sets that have no learning
        // text, past simple among them, are left out.
        assertEquals(1, sets.getAdapter().getCount());
        assertEquals("Present simple", text(row(sets, 0), R.id.TextViewQuestionSetName));
        clickRow(sets, 0);
        LearnMainActivity learn = s.next(select, LearnMainActivity.class);

        // the text goes into the lesson page once it has loaded
        WebView page = learn.findViewById(R.id.WebViewLearn);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, learn.findViewById(R.id.ContNoTheory).getVisibility());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file:///android_asset/"));
        // Robolectric does not render the page, so onPageFinished is called by hand on the client
        // the screen installed, which makes the screen inject the lesson.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        String lesson = ContentLoader.getLearnByCode("en_present_simple").getLearnHTML();
        // Keeps only the text of the first paragraph element that holds no nested tags; if there
        // is no such paragraph, replaceAll returns the lesson unchanged.
        String firstParagraph = lesson.replaceAll("(?s).*?<p>([^<]*)</p>.*", "$1");
        // The recorded list is printed on failure, to show which scripts ran instead.
        assertTrue(RecordingWebView.scripts.toString(), RecordingWebView.scripts.get(0).contains("hol-learn") && RecordingWebView.scripts.get(0).contains(firstParagraph));

        // the set's past results: 5 answers, 1 wrong
        assertEquals(View.VISIBLE, learn.findViewById(R.id.ContTestInfo).getVisibility());
        assertEquals("5", text(learn.getWindow().getDecorView(), R.id.TextViewTestCountVal));
        // getGrade takes errors first and then answers, so 1 of 5 here; the image of that grade
        // must be the drawable shown.
        assertEquals(GradeManager.getGradingSystem().getGrade(1, 5).getImgResource(0),
                shadowOf(((ImageView) learn.findViewById(R.id.ImageViewGrade)).getDrawable()).getCreatedFromResId());

        click(learn.findViewById(R.id.ButtonStartTest));
        assertEquals(Collections.singletonList("en_present_simple"), testCodes(started(learn, TestActivity.class)));
        // The learn screen closes itself once it has started the test.
        assertTrue(learn.isFinishing());
    }

    @org.junit.Test
    public void resultsListDetailsAndRerun() throws Exception {
        // Past simple is answered all right a day back, and articles with 2 of 5 wrong today, so
        // articles is newer and listed first.
        UserTest older = take(group(0), "en_past_simple", 0, 1);
        UserTest last = take(group(1), "en_articles", 2, 0);
        MainActivity main = s.start(MainActivity.class, null);
        click(main.findViewById(R.id.ContResults));
        ResultsActivity results = s.next(main, ResultsActivity.class);

        ListView list = results.findViewById(R.id.ListViewResults);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals(last.getTestName(), text(first, R.id.TextViewTestName));
        // Errors over questions: 2 wrong of 5.
        assertEquals("2/5", text(first, R.id.TextViewErrorCount));
        assertFalse(text(first, R.id.TextViewDateStarted).equals("-"));
        assertFalse(text(first, R.id.TextViewDuration).isEmpty());
        assertEquals(GradeManager.getGradingSystem().getGrade(2, 5).getImgResource(0),
                shadowOf(((ImageView) first.findViewById(R.id.ImageViewGrade)).getDrawable()).getCreatedFromResId());
        assertEquals(older.getTestName(), text(row(list, 1), R.id.TextViewTestName));

        // details: each question with the user's answer and the right one
        clickRow(list, 0);
        ResultsDetailActivity detail = s.next(results, ResultsDetailActivity.class);
        ListView answers = detail.findViewById(R.id.ListViewResults);
        assertEquals(5, answers.getAdapter().getCount());
        // Only the first two answers were wrong, so if the rows follow question order, row 0 shows
        // a wrong answer and row 4 a right one.
        View wrong = row(answers, 0), right = row(answers, 4);
        assertFalse(text(wrong, R.id.TextViewQuestion).isEmpty());
        assertFalse(text(wrong, R.id.TextViewAnswer).equals(text(wrong, R.id.TextViewCorrect)));
        assertEquals(R.drawable.no, shadowOf(((ImageView) wrong.findViewById(R.id.ImageViewAnswer)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.yes, shadowOf(((ImageView) right.findViewById(R.id.ImageViewAnswer)).getDrawable()).getCreatedFromResId());

        // run the older test again from the list
        click(row(list, 1).findViewById(R.id.TextViewNavigLaunchTest));
        // Row 1 holds the older test; its launch button starts a test on that test's set and
        // closes the list.
        assertEquals(Collections.singletonList("en_past_simple"), testCodes(started(results, TestActivity.class)));
        assertTrue(results.isFinishing());
    }

    @org.junit.Test
    public void deleteHistoryAfterYes() throws Exception {
        take(group(0), "en_present_simple", 0, 0);
        ResultsActivity results = s.start(ResultsActivity.class, null);
        // The empty-history text starts hidden because one test exists.
        assertEquals(View.GONE, results.findViewById(R.id.TextViewNoResults).getVisibility());

        click(results.findViewById(R.id.ButtonDeleteHistory));
        // Deletion waits for the positive button of the confirmation dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals(0, ((ListView) results.findViewById(R.id.ListViewResults)).getAdapter().getCount());
        assertEquals(View.VISIBLE, results.findViewById(R.id.TextViewNoResults).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.ButtonDeleteHistory).getVisibility());
        // The completion rows, which also feed the recommendations in the last test, are emptied
        // along with the test history.
        assertTrue(new UserTestDAO().loadAll(0).isEmpty());
        assertTrue(new QuestionSetCompletionDAO().loadAll4CompletionBar().isEmpty());
    }

    @org.junit.Test
    public void statisticsTabs() throws Exception {
        take(group(0), "en_present_simple", 2, 20); // outside the last week
        take(group(0), "en_past_simple", 1, 2);
        take(group(1), "en_articles", 0, 0);
        MainActivity main = s.start(MainActivity.class, null);
        click(main.findViewById(R.id.ContStats));
        StatsTabsContainerActivity stats = s.next(main, StatsTabsContainerActivity.class);

        View summary = fragment(stats, StatsSummaryFragment.class).getView();
        // (the past simple set has 4 free questions, the others 5)
        assertEquals("3", text(summary, R.id.TextViewStatsTestCountVal));
        // All three tests together: 5 + 4 + 5 = 14 questions and 2 + 1 + 0 = 3 errors.
        assertEquals("14", text(summary, R.id.TextViewStatsQuestionCountVal));
        assertEquals("3", text(summary, R.id.TextViewStatsQuestionErrorsVal));
        // The last week leaves out the test from 20 days back: 2 tests, 4 + 5 = 9 questions and 1
        // error.
        assertEquals("2", text(summary, R.id.TextViewStatsTestCountLVVal));
        assertEquals("9", text(summary, R.id.TextViewStatsQuestionCountLVVal));
        assertEquals("1", text(summary, R.id.TextViewStatsQuestionErrorsLVVal));
        // Articles was taken last, so it is the last subtopic.
        assertEquals("Articles a, an, the", text(summary, R.id.TextViewStatsLastSubtopicNameVal));

        // topics: one row per category, the latest first; its button opens the test choice
        ListView topics = fragment(stats, StatsTopicsFragment.class).getView().findViewById(R.id.ListViewTopics);
        assertEquals(2, topics.getAdapter().getCount());
        View articles = row(topics, 0);
        assertEquals("Articles and nouns", text(articles, R.id.TextViewTestName));
        assertEquals("1", text(articles, R.id.TextViewTestCountVal));
        // Row 1 is the tenses category: present simple and past simple give 5 + 4 = 9 questions.
        assertEquals("9", text(row(topics, 1), R.id.TextViewTestQuestionCountVal));
        click(articles.findViewById(R.id.ButtonLaunchTest));
        Intent select = started(stats, TestSelectActivity.class);
        // The extra carries the whole category, checked here by its id, 2.
        assertEquals(2, ((QuestionSetGroup) select.getSerializableExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP)).getId());

        // question sets: launch a test, open the theory where there is one
        ((ViewPager) stats.findViewById(R.id.ViewPager)).setCurrentItem(2);
        // Lets the pager settle so the fragment of the third tab has a view to read.
        idle(100);
        ListView sets = fragment(stats, StatsQuestionSetsFragment.class).getView().findViewById(R.id.ListViewQuestionSets);
        assertEquals(3, sets.getAdapter().getCount());
        View pastSimple = row(sets, 1), presentSimple = row(sets, 2);
        assertEquals("Past simple", text(pastSimple, R.id.TextViewTestName));
        // Past simple has no learning text, so its row has no theory button.
        assertEquals(View.GONE, pastSimple.findViewById(R.id.ButtonOpenTheory).getVisibility());
        click(pastSimple.findViewById(R.id.ButtonLaunchTest));
        assertEquals(Collections.singletonList("en_past_simple"), testCodes(started(stats, TestActivity.class)));
        click(presentSimple.findViewById(R.id.ButtonOpenTheory));
        Intent theory = started(stats, LearnMainActivity.class);
        // The theory intent carries the set's learning content.
        assertNotNull(theory.getSerializableExtra(Constants.BUNDLE_OBJ_QUESTION_SET_LEARN));

        // rotated, the summary's last set still opens the question sets tab
        stats = Robolectric.buildActivity(StatsTabsContainerActivity.class).setup().recreate().get();
        // Built directly with Robolectric, this screen is not among the controllers of Screens, so
        // close() leaves it alone.
        click(fragment(stats, StatsSummaryFragment.class).getView().findViewById(R.id.ButtonShowLastTopicDetail));
        assertEquals(2, ((ViewPager) stats.findViewById(R.id.ViewPager)).getCurrentItem());
    }

    @org.junit.Test
    public void recommendedTestFromBottomDrawer() throws Exception {
        // Articles is answered all right, then present simple with 4 of 5 wrong, the poorer and
        // newer result.
        take(group(1), "en_articles", 0, 0);
        take(group(0), "en_present_simple", 4, 0);
        MainActivity main = s.start(MainActivity.class, null);
        // Recommendations load asynchronously, so the set name in the drawer is empty until they
        // arrive.
        await(() -> !text(main.getWindow().getDecorView(), R.id.TextQSName).isEmpty());

        assertEquals("Present simple", text(main.getWindow().getDecorView(), R.id.TextQSName));
        // The first of three recommendations; the poor present simple result is the one shown
        // first.
        assertEquals("1/3", text(main.getWindow().getDecorView(), R.id.TextNextIndex));
        click(main.findViewById(R.id.ButtonStartTest));
        assertEquals(Collections.singletonList("en_present_simple"), testCodes(started(main, TestActivity.class)));
    }

    // ---- rules ----

    @org.junit.Test
    public void statsSumsPerCategoryAndQuestionSet() throws Exception {
        // Present simple is taken twice (10 days and 1 day back), then past simple and articles
        // today, articles last and with all 5 answers wrong.
        take(group(0), "en_present_simple", 2, 10);
        take(group(0), "en_present_simple", 1, 1);
        UserTest past = take(group(0), "en_past_simple", 0, 0);
        take(group(1), "en_articles", 5, 0);

        Stat summary = new StatManager().loadSummary();
        // (the past simple set has 4 free questions, the others 5)
        assertEquals(4, summary.getTestCount());
        // 5 + 5 + 4 + 5 = 19 questions, and 2 + 1 + 0 + 5 = 8 errors.
        assertEquals(19, summary.getTotalQuestionCount());
        assertEquals(8, summary.getTotalQuestionErrors());
        // unique questions are counted per category: 9 in verb tenses, 5 in articles
        assertEquals(14, summary.getTotalUniqueQuestionCount());
        // Entry 1 is the tenses category: 3 tests, 5 + 5 + 4 = 14 questions, 2 + 1 = 3 errors, and
        // 5 + 4 = 9 unique questions, because the repeated present simple test counts once.
        StatTest tenses = summary.getTestStats().get(1);
        assertEquals(Arrays.asList(1, 3, 14, 3, 9), Arrays.asList(tenses.getCategoryId(), tenses.getCount(),
                tenses.getQuestionCount(), tenses.getErrors(), tenses.getUniqueQuestionCount()));
        // a plan's summary counts only the questions of the plan's tests
        TestPlanTest inPlan = new TestPlanTest();
        inPlan.setPlanId(7);
        new TestPlanTestDAO().insert(inPlan);
        // The inserted plan row is read back for its id and then pointed at the past simple test.
        new TestPlanTestDAO().setTestId(new TestPlanTestDAO().loadAll(7, false, false).get(0).getId(), past.getTestId());
        // Only the 4 questions of past simple are in plan 7.
        assertEquals(4, new StatManager(7).loadSummary().getTotalUniqueQuestionCount());

        // per question set: repeats count again, unique ones once; each test charted
        StatTest week = new StatManager().loadLastWeekActivity().get(0);
        // The 10-day-old test drops out: 3 tests, 5 + 4 + 5 = 14 questions, and 1 + 0 + 5 = 6
        // errors.
        assertEquals(Arrays.asList(3, 14, 6), Arrays.asList(week.getCount(), week.getQuestionCount(), week.getErrors()));
        List<StatTest> sets = new StatManager().loadQuestionSetStats().getTestStats();
        StatTest presentAll = sets.get(2);
        assertEquals("en_present_simple", presentAll.getCode());
        // Both present simple tests: 2 runs, 10 questions, 2 + 1 = 3 errors, and 5 unique
        // questions.
        assertEquals(Arrays.asList(2, 10, 3, 5), Arrays.asList(presentAll.getCount(), presentAll.getQuestionCount(),
                presentAll.getErrors(), presentAll.getUniqueQuestionCount()));
        assertEquals(2, presentAll.getUserTests().size());
        // Articles was taken after past simple, so it is the last set.
        assertEquals("en_articles", new StatManager().loadLastQuestionSet().get(0).getCode());

        Stat learned = new StatManager().loadStatsForQuestionSet("en_present_simple");
        // The set's own stats over both of its runs, matching the sums above.
        assertEquals(10, learned.getTotalQuestionCount());
        assertEquals(3, learned.getTotalQuestionErrors());
    }

    @org.junit.Test
    public void recommendationsCorrectionFirstThenNeighboursWithoutRepeats() throws Exception {
        // Completions are written directly, so no test has to be taken; the timestamps decide
        // which result is newest.
        QuestionSetCompletionDAO dao = new QuestionSetCompletionDAO();
        long now = System.currentTimeMillis();
        // a poor result (newest) is corrected first; then the next sets of the topics practised
        dao.upsert(new QuestionSetCompletion("en_articles", 5, 0, 2, 0, now - 2000));
        dao.upsert(new QuestionSetCompletion("en_present_simple", 1, 4, 1, 0, now - 1000));
        assertEquals(Arrays.asList("en_present_simple", "en_past_simple", "en_plurals"), recommendedCodes());

        // a neighbour already recommended (here at the top) is not recommended again
        dao.deleteAll();
        dao.upsert(new QuestionSetCompletion("en_plurals", 4, 0, 2, 0, now - 2000));
        dao.upsert(new QuestionSetCompletion("en_past_simple", 5, 0, 2, 1, now - 1000));
        assertEquals(Collections.singletonList("en_articles"), recommendedCodes());
    }
}
