/*
 * Exercises the main screen in Robolectric as a user would. setUp builds MainActivity for each
 * test, records the threads its start-up created, sends uncaught exceptions from any thread into
 * failures and moves the clock past the double-tap guard. Menu tests go through select, which
 * builds the menu the way the action bar does, and most navigation checks go through opens, which
 * matches the started intent and builds the target screen. waitFor polls for work finished on
 * other threads or by the StubServer, and tearDown restores the earlier default handler and closes
 * the fixture.
 */
package com.zalladex.grammarlib.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zalladex.grammarlib.Screens.await;
import static com.zalladex.grammarlib.Screens.click;
import static com.zalladex.grammarlib.Screens.idle;
import static com.zalladex.grammarlib.Screens.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.Screens;
import com.zalladex.grammarlib.activity.apps.AppsActivity;
import com.zalladex.grammarlib.activity.dialog.DialogBuy;
import com.zalladex.grammarlib.activity.game.GameMainActivity;
import com.zalladex.grammarlib.activity.parentconnect.ParentConnectActivity;
import com.zalladex.grammarlib.activity.preferences.PreferencesActivity;
import com.zalladex.grammarlib.activity.results.ResultsActivity;
import com.zalladex.grammarlib.activity.stats.StatsTabsContainerActivity;
import com.zalladex.grammarlib.activity.supportus.SupportUsActivity;
import com.zalladex.grammarlib.activity.test.TestDescriptorActivity;
import com.zalladex.grammarlib.activity.test.TestDescriptorActivityWithTabs;
import com.zalladex.grammarlib.activity.testplan.TestPlanActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.db.QuestionSetCompletionDAO;
import com.zalladex.grammarlib.model.QuestionSetCompletion;
import com.zalladex.grammarlib.model.Product;
import com.zalladex.grammarlib.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The jobs of the main screen, run from the launcher activity as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer server;
    private Screens s;
    private MainActivity main;
    /**
     * Filled by the default handler set in setUp from whichever thread fails, hence a list that is
     * safe to add to from several threads.
     */
    private final List<Throwable> failures = new CopyOnWriteArrayList<>();
    /**
     * Threads that exist after MainActivity's setup but did not exist just before it.
     */
    private final Set<Thread> startUpThreads = new HashSet<>();
    /**
     * The handler in force before the test, put back in tearDown so the collecting handler does
     * not carry over into later tests.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() throws Exception {
        s = new Screens();
        server = s.server;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
        // Snapshots taken before and after building the activity are subtracted to give the
        // threads started during that build.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        startUpThreads.addAll(Thread.getAllStackTraces().keySet());
        startUpThreads.removeAll(before);
        // taps within 500 ms of the last one (the clock starts near 0) are ignored as double taps
        idle(1000);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
        s.close();
    }

    @Test
    public void startUpWorkRunsThroughWithoutFailing() throws Exception {
        // runOnceInThread runs on an executor's thread, which then waits for more work
        assertTrue(startUpThreads.stream().anyMatch(t -> t.getName().startsWith("pool-")));
        // Waits until every started pool thread is dead or parked in getTask with no
        // runOnceInThread left on its stack; threads with other names pass at once.
        waitFor(() -> startUpThreads.stream().allMatch(t -> {
            String stack = Arrays.toString(t.getStackTrace());
            return !t.isAlive() || !t.getName().startsWith("pool-") || stack.contains("getTask") && !stack.contains("runOnceInThread");
        }));
        // Any exception thrown by start-up work on another thread appears here with its details.
        assertEquals(Collections.emptyList(), failures);
    }

    @Test
    public void tilesAreShownAndEachOpensItsScreen() {
        // tiles and screens pair by index, so both arrays must keep the same length and order.
        int[] tiles = {R.id.ContTest, R.id.ContLearn, R.id.ContResults, R.id.ContStats, R.id.ContTestPlan,
                R.id.ContChampionship, R.id.ContApps};
        Class<?>[] screens = {TestDescriptorActivityWithTabs.class, TestDescriptorActivity.class, ResultsActivity.class,
                StatsTabsContainerActivity.class, TestPlanActivity.class, GameMainActivity.class, AppsActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            View tile = main.findViewById(tiles[i]);
            assertTrue(tile.isShown());
            tile.performClick();
            opens(screens[i]);
        }
    }

    @Test
    public void menuOpensSettingsSupportUsParentConnectAndOtherApps() {
        // items and screens also pair by index.
        int[] items = {R.id.action_settings, R.id.action_support_us, R.id.action_connect_parent, R.id.action_apps};
        Class<?>[] screens = {PreferencesActivity.class, SupportUsActivity.class, ParentConnectActivity.class, AppsActivity.class};
        for (int i = 0; i < items.length; i++) {
            select(items[i]);
            opens(screens[i]);
        }
    }

    @Test
    public void menuAboutShareAndRate() {
        select(R.id.action_about_app);
        String about = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // The about text must contain the version label followed by ": 1.0", and the company email
        // address.
        assertTrue(about, about.contains(main.getString(R.string.app_version) + ": 1.0"));
        assertTrue(about, about.contains(AppLib.COMPANY_EMAIL_ADDRESS));

        select(R.id.action_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.zalladex.grammarlib"));

        select(R.id.action_rate_app);
        assertEquals("market://details?id=com.zalladex.grammarlib", shadowOf(main).getNextStartedActivity().getDataString());
        // Choosing rate also records RATE_US_YES in the preferences.
        assertEquals(Constants.RATE_US_YES, main.getPrefManager().getRateUs());
    }

    @Test
    public void menuReportBugSendsTheTextToTheServer() throws Exception {
        select(R.id.action_report_bug);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.EditTextBugDescription)).setText("Question 3 has two right answers");
        d.findViewById(R.id.ButtonYes).performClick();
        // The report reaches the StubServer off the main thread, so waitFor polls until it
        // arrives.
        waitFor(() -> !server.getBugReports().isEmpty());
        assertTrue(server.getBugReports().get(0).contains("Question 3 has two right answers"));
    }

    @Test
    public void menuRemoveAdsOpensTheBuyDialog() {
        // prices as the store leaves them after loading (nothing is owned)
        PrefManager.getInstance().setProducts(Collections.singletonList(new Product(ProdManager.ITEM_PCKG_1, "$4.99", "inapp")));
        select(R.id.action_pckg_500);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof DialogBuy && d.isShowing());
        assertFalse(ProdManager.hasFullProduct());
    }

    @Test
    public void searchListsMatchingQuestionSets() throws Exception {
        // The SearchView comes from a menu built by menu(), not from the activity's action bar.
        SearchView search = (SearchView) menu().findItem(R.id.action_search).getActionView();
        search.setQuery("irreg", false);
        CursorAdapter adapter = search.getSuggestionsAdapter();
        // Suggestions load asynchronously; once some have loaded, exactly one set must match
        // "irreg".
        waitFor(() -> adapter.getCount() > 0);
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, search);
        assertEquals("Irregular plurals", ((TextView) row.findViewById(R.id.TextViewLevel3)).getText().toString());
    }

    @Test
    public void cupStopsFlippingOnceTheScreenIsDestroyed() {
        // A second MainActivity is built here, so destroying it leaves the one from setUp
        // untouched.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        View cup = c.get().findViewById(R.id.ImgChampionship);
        c.pause().stop().destroy();
        // The looper runs 3600 ms past the destroy before its queue is inspected.
        idle(3600);
        // no flip of its cup waits in the main looper any more
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            Runnable r = m.getCallback();
            // Messages without a callback have no fields to check.
            for (Field f : r == null ? new Field[0] : r.getClass().getDeclaredFields()) {
                assertFalse(ReflectionHelpers.getField(r, f.getName()) == cup);
            }
        }
    }

    @Test
    public void expandedDrawerIsRedrawnOnReturnFromARecommendedTest() throws Exception {
        long now = System.currentTimeMillis();
        // Two completions, two seconds and one second old, give the drawer recommendations to
        // show.
        new QuestionSetCompletionDAO().upsert(new QuestionSetCompletion("en_articles", 5, 0, 2, 0, now - 2000));
        new QuestionSetCompletionDAO().upsert(new QuestionSetCompletion("en_present_simple", 1, 4, 1, 0, now - 1000));
        MainActivity m = s.start(MainActivity.class, null);
        BottomSheetBehavior<View> drawer = BottomSheetBehavior.from(m.findViewById(R.id.BottomSheet));
        await(() -> drawer.getState() == BottomSheetBehavior.STATE_COLLAPSED);
        click(m.findViewById(R.id.ContRecommendationHeader));
        await(() -> drawer.getState() == BottomSheetBehavior.STATE_EXPANDED);
        assertEquals("1/3", text(m, R.id.TextNextIndex));
        click(m.findViewById(R.id.ButtonStartTest)); // its test opens and is no longer recommended
        s.back(m);
        // The index total drops from 3 to 2 only if the expanded drawer was redrawn after
        // returning from the started test.
        assertEquals("1/2", text(m, R.id.TextNextIndex));
    }

    /** The options menu as the action bar builds it */
    private Menu menu() {
        // Each call builds a new menu and runs create and then prepare, as the action bar does, so
        // visibility set in onPrepareOptionsMenu takes effect.
        Menu menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        return menu;
    }

    private void select(int itemId) {
        MenuItem item = menu().findItem(itemId);
        // A hidden item fails here instead of being selected.
        assertTrue(item.isVisible());
        main.onOptionsItemSelected(item);
        // One second of looper time lets the item's work run and puts the next tap past the 500 ms
        // double-tap guard.
        idle(1000);
    }

    /** The screen started last is the given one, and it opens */
    @SuppressWarnings("unchecked")
    private void opens(Class<?> screen) {
        // Each call takes one intent off the shadow's queue of started activities, so the calls
        // must match the order in which screens were started.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity((Class<Activity>) screen, next).setup().get();
        // The built screen must not finish itself at once.
        assertFalse(screen.getSimpleName(), opened.isFinishing());
        idle(1000);
    }

    /**
     * Polls up to 2000 times, each time running the main looper and then sleeping 10 ms, about 20
     * s in all; the final check makes a timeout fail the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
