package com.zalladex.grammarlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalladex.grammarlib.activity.test.TestBaseActivity;
import com.zalladex.grammarlib.config.ActivationKeyManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.PromoManager;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.db.BaseDAO;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * How the screen tests move through the app as a user does. Each test starts from a fresh state: the
 * app's process started, nothing owned, no settings, no history (the database and the managers stay
 * from test to test in one run), and a stand-in server that the app is pointed at.
 */
public class Screens {

    public final StubServer server;
    /**
     * Insertion order, so close() ends the screens in the order they were opened.
     */
    private final Map<Activity, ActivityController<?>> controllers = new LinkedHashMap<>();

    public Screens() throws Exception {
        // First, so the manifest's providers exist before any manager below is used.
        AppProcess.start();
        // Port 0 lets the system pick a free port.
        server = StubServer.start(0);
        // clear() empties every preference of the previous test; the server URL goes back in the
        // same commit.
        PrefManager.getInstance().getReader().edit().clear()
                .putString(AbstractRestClientOKHttp.KEY_SERVER_BASE_URL, server.getBaseUrl()).commit();
        freshProcess();
        // History and both plan tables are emptied; LearnResultsStatsTest counts on plan 7 holding
        // only the row it adds.
        BaseDAO.deleteHistoryAll();
        AppLib.getDBInstance().getWritableDatabase().delete("TestPlan", null, null);
        AppLib.getDBInstance().getWritableDatabase().delete("TestPlanTest", null, null);
    }

    /** What a new app process starts without: products, grading, key or promo cached in memory. */
    private static void freshProcess() {
        ProdManager.storeOwnedProduct(ProdManager.ITEM_SUPPORT_GOLD); // not a full product: refreshes the owned cache
        // Cleared so no product list carries over from the previous test.
        ReflectionHelpers.setStaticField(ProdManager.class, "products", null);
        ActivationKeyManager.getInstance().setActivationKey(null);
        PromoManager.getInstance().setFromJson("[]");
        GradeManager.invalidate();
    }

    /** Closes the screens that were opened and stops the server. */
    public void close() {
        server.stop();
        freshProcess();
        // A screen already destroyed makes the lifecycle calls throw; it is skipped so the others
        // still close.
        for (ActivityController<?> c : controllers.values()) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms looper time plus 10 ms real sleep: about 5 s of each before the
        // check fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle(10);
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A tap a second after the last one (the screens drop double taps). */
    public static void click(View v) {
        idle(1000);
        assertTrue(v.performClick());
        // idle(0) runs what the tap posted for now without moving the clock.
        idle(0);
    }

    public static View row(ListView list, int position) {
        // A fresh row view from the adapter, so rows scrolled out of sight can be read and tapped
        // too.
        return list.getAdapter().getView(position, null, list);
    }

    public static void clickRow(ListView list, int position) {
        idle(1000);
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        idle(0);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start and resume; the controller is kept for close() and back().
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(c.get(), c);
        // Lets the start-up work posted to the main looper run for 100 ms of looper time.
        idle(100);
        return c.get();
    }

    /** Back on a screen that another one covered. */
    public void back(Activity a) {
        // Throws NullPointerException for a screen not opened through start().
        controllers.get(a).pause().resume();
        idle(0);
    }

    /** The intent that `from` started, checked to be for the expected screen. */
    public static Intent started(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        // Compared by class name, since the intent's component holds only names.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen that `from` started, checking that it is the expected one. */
    public <T extends Activity> T next(Activity from, Class<T> cls) {
        return start(cls, started(from, cls));
    }

    /** The test that a test screen runs (getTest is protected). */
    public static Test test(TestBaseActivity screen) {
        return ReflectionHelpers.callInstanceMethod(TestBaseActivity.class, screen, "getTest");
    }

    /** The visible answer button of a test screen for the given option. */
    public static Button answerButton(Activity screen, int option) {
        for (int id : new int[]{R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4, R.id.Button5, R.id.Button6, R.id.Button7, R.id.Button8}) {
            Button b = screen.findViewById(id);
            // Each button carries its option number as an Integer tag; hidden buttons are skipped,
            // so only those shown for this question count.
            if (b.getVisibility() == View.VISIBLE && Integer.valueOf(option).equals(b.getTag())) return b;
        }
        throw new AssertionError("no button for option " + option);
    }

    public static <F extends Fragment> F fragment(FragmentActivity a, Class<F> cls) {
        // Only the activity's own fragment manager is searched, not nested child fragments; the
        // first match wins.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }
}
