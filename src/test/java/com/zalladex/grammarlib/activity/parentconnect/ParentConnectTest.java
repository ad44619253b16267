/*
 * Drives the parent-connection screens under Robolectric against the server held by the Screens
 * harness. Tests seed that server with invite codes, then read back what the app posted. The
 * helpers build on each other: openDialog taps the add button and returns the code dialog's view,
 * enterCode types and submits a code, and connect runs the whole path until the new parent is
 * stored with a nonzero last-sync date. Tests share state through PrefManager's connected-parent
 * list and the user-test table, which the assertions read directly.
 */
package com.zalladex.grammarlib.activity.parentconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zalladex.grammarlib.Screens.await;
import static com.zalladex.grammarlib.Screens.idle;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.Screens;
import com.zalladex.grammarlib.activity.apps.AppsActivity;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.db.UserTestDAO;
import com.zalladex.grammarlib.model.ConnectedParent;
import com.zalladex.grammarlib.model.UserTest;
import com.zalladex.grammarlib.net.DataSync;
import com.zalladex.grammarlib.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Parent connect through its screens (menu, list, DialogParentConnect) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ParentConnectTest {

    /**
     * Taken from the harness in setUp, so tests can register invites and inspect the data the app
     * sent.
     */
    private StubServer server;
    private Screens s;
    /**
     * Started fresh for every test. The helpers look up its views and fragments.
     */
    private ParentConnectActivity a;

    @Before
    public void setUp() throws Exception {
        s = new Screens();
        server = s.server;
        // Every test asserts against this instance, including the menu test, which checks only the
        // intent its menu produced.
        a = s.start(ParentConnectActivity.class, null);
    }

    @After
    public void tearDown() {
        s.close();
    }

    /** Taps after the 500 ms double-tap guard. */
    private static void tap(View v) {
        // Idling 600 ms first moves the clock past the 500 ms guard, so a tap soon after an
        // earlier one is not dropped. idle(0) then runs whatever the click posted.
        idle(600);
        v.performClick();
        idle(0);
    }

    private static List<ConnectedParent> stored() {
        // Can be null when no parent has ever been stored, as unknownCodeShowsItsMessage asserts.
        return PrefManager.getInstance().getConnectedParents();
    }

    private View openDialog() {
        tap(a.findViewById(R.id.FabParentAdd));
        // Found by fragment tag. If no product is owned, the tap takes the buy path instead, no
        // fragment exists, and d.getView() throws, so callers must own the full product first.
        DialogParentConnect d = (DialogParentConnect) a.getSupportFragmentManager().findFragmentByTag("tag_dialog_parent_connect");
        return d.getView();
    }

    private static TextView enterCode(View dialog, String code) {
        ((EditText) dialog.findViewById(R.id.EditTextParentInviteHash)).setText(code);
        // The six-character ABC123 in the first test already has its error text when this returns.
        // The server's answer, as for NOPE123, arrives later, so those callers await.
        dialog.findViewById(R.id.ButtonParentConnect).performClick();
        return dialog.findViewById(R.id.TextKeyErrorMsg);
    }

    /** Connects through the dialog, closes it and waits for the sync that follows. */
    private void connect(String code, String name) throws InterruptedException {
        // The invite must be on the server before the code is entered; an unregistered code gets
        // the not-found message shown in unknownCodeShowsItsMessage.
        server.addInvite(code, name);
        View dialog = openDialog();
        enterCode(dialog, code);
        TextView connected = dialog.findViewById(R.id.TextConnected);
        // Awaited because the confirmation appears only after the server has answered.
        await(() -> connected.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.t_parent_app_connected, name), connected.getText().toString());
        // Once the parent is connected, tapping the same button a second time is what dismisses
        // the dialog.
        dialog.findViewById(R.id.ButtonParentConnect).performClick();
        // The newest entry is the one just added. A last-sync date above zero shows its first sync
        // has finished, so later steps can compare against that date.
        await(() -> stored().get(stored().size() - 1).getDateLastSync() > 0);
    }

    private View row(int position) {
        ListView list = a.findViewById(R.id.ListViewParents);
        // Builds the row view straight from the adapter, so its children can be read and tapped
        // without the ListView laying it out.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void menuOpensParentConnectAndAnOwnedFullProductConnectsAParent() throws Exception {
        // A separate host activity is built only to exercise its menu item. idle(600) clears the
        // tap guard before the click.
        AppsActivity menuHost = Robolectric.buildActivity(AppsActivity.class).setup().get();
        idle(600);
        shadowOf(menuHost).clickMenuItem(R.id.action_connect_parent);
        // Only the launched intent is checked. The screen under test stays the one setUp started.
        assertEquals(ParentConnectActivity.class.getName(), shadowOf(menuHost).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ViewPager).getVisibility());

        // owns nothing: the buy path (no store here, so it ends with "products not loaded")
        tap(a.findViewById(R.id.FabParentAdd));
        // No dialog fragment means the tap went to the buy flow rather than the code dialog.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("tag_dialog_parent_connect"));
        // Waits long enough for the buy flow to give up and show its error dialog, whose title is
        // compared next.
        idle(2600);
        assertEquals(a.getString(R.string.msg_google_play_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // Owning the full product switches the add button to the code dialog for the rest of the
        // test.
        ProdManager.storeOwnedProduct(ProdManager.ITEM_PCKG_1);
        TextView error = enterCode(openDialog(), "ABC123");
        // The refusal comes before any account is made: the user still has no GUID.
        assertEquals(a.getString(R.string.key_status_invalid), error.getText().toString());
        assertNull(AppLib.getUser_2().getUserGuid());

        connect("ABC1234", "Mum");
        assertNotNull(AppLib.getUser_2().getUserGuid()); // the account was created first
        assertEquals(View.VISIBLE, a.findViewById(R.id.ListViewParents).getVisibility());
        assertEquals("Mum", ((TextView) row(0).findViewById(R.id.TextViewParentName)).getText().toString());

        // the dialog closed while the code is checked: the parent is still stored
        server.addInvite("DAD1234", "Dad");
        View dialog = openDialog();
        enterCode(dialog, "DAD1234");
        dialog.findViewById(R.id.TextCancel).performClick();
        await(() -> stored().size() == 2);
    }

    @Test
    public void unknownCodeShowsItsMessage() throws Exception {
        // Owning the product is needed only to reach the code dialog.
        ProdManager.storeOwnedProduct(ProdManager.ITEM_PCKG_1);
        TextView error = enterCode(openDialog(), "NOPE123");
        // The message comes from the server's answer, so the test waits for the error view to
        // show.
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.msg_hash_not_found_or_expired), error.getText().toString());
        // Null rather than empty: no parent list was ever written.
        assertNull(stored());
    }

    @Test
    public void resyncSendsTheFinishedTestOnce() throws Exception {
        ProdManager.storeOwnedProduct(ProdManager.ITEM_PCKG_1);
        // The sync in connect has already run, so the test persisted next is the only new data.
        connect("SYNC123", "Dad");
        String id = stored().get(0).getParentChildId();
        UserTest ut = new UserTest();
        ut.setTestName("Commas");
        ut.setDateStarted(System.currentTimeMillis());
        ut.setDuration(60000); // finished
        ut.setQuestionCount(10);
        // Persisted after that sync, so it stays pending until the sync button is tapped below.
        ut.persist();

        // Two rounds: the first sends the test, and the second must not send it again. The server
        // keeps exactly one matching entry both times, and nothing remains queued.
        for (int round = 0; round < 2; round++) {
            // Captured in each round, because each sync raises the date.
            long before = stored().get(0).getDateLastSync();
            tap(row(0).findViewById(R.id.ContSync));
            await(() -> stored().get(0).getDateLastSync() > before);
            // Counts the entries stored under this parent-child id whose payload mentions the test
            // name.
            assertEquals(1, server.getParentData(id).stream().filter(d -> d.contains("Commas")).count());
            // An empty queue for DATA_TYPE_TEST shows the sent test is no longer pending.
            assertTrue(new UserTestDAO().loadForDataSync(DataSync.DATA_TYPE_TEST).isEmpty());
        }
    }

    @Test
    public void removedParentGoneAlsoWhenServerAnswers404() throws Exception {
        ProdManager.storeOwnedProduct(ProdManager.ITEM_PCKG_1);
        connect("ABC1234", "Mum");
        List<ConnectedParent> parents = stored();
        // A parent the server does not know, written straight into preferences after Mum, so it
        // sits at index 1.
        parents.add(new ConnectedParent("Gran", "unknown-on-server"));
        PrefManager.getInstance().setConnectedParents(parents);
        s.back(a); // reloads the list and checks the parents on the server
        await(() -> stored().get(1).getSyncStatus() == ConnectedParent.SYNC_STATUS_DISCONNECTED);

        for (int left = 1; left >= 0; left--) { // Gran (404), then Mum (200)
            // Deleting from the last row down keeps the remaining row positions valid.
            tap(row(left).findViewById(R.id.ImgDeleteParent));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Copied to an effectively final local so the lambda can capture it.
            int count = left;
            // Gran's removal must complete locally even though the server answers 404 for that id.
            await(() -> stored().size() == count);
            assertEquals(count, ((ListView) a.findViewById(R.id.ListViewParents)).getAdapter().getCount());
        }
        // With no parents left, the screen shows the ViewPager again, as it did before any
        // connection.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ViewPager).getVisibility());
    }
}
