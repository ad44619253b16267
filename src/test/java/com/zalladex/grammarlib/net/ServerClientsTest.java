/*
 * Drives the program's REST clients and managers against a StubServer started once for the class.
 * Before each test, preferences are cleared and the server base URL is written in the same commit,
 * so every client targets the server. Replies arrive through listeners; await() runs pending
 * main-looper tasks and polls a condition, and Reply records what a client listener received.
 * createAccount, connectParent and synchronizeServerInfo build on each other: a user account, then
 * a stored parent connection, then a sync whose outcome updates that connection's status.
 */
package com.zalladex.grammarlib.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.AccountManager;
import com.zalladex.grammarlib.config.ActivationKeyManager;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.PurchaseManager;
import com.zalladex.grammarlib.db.UserTestDAO;
import com.zalladex.grammarlib.model.ActivationKey;
import com.zalladex.grammarlib.model.ConnectedParent;
import com.zalladex.grammarlib.model.GameLeaderboard;
import com.zalladex.grammarlib.model.Purchase;
import com.zalladex.grammarlib.model.TestAggrInfo;
import com.zalladex.grammarlib.model.User;
import com.zalladex.grammarlib.model.UserTest;
import com.zalladex.grammarlib.net.msg.AbstractResponse;
import com.zalladex.grammarlib.net.msg.BugReportRequest;
import com.zalladex.grammarlib.net.msg.ErrorResponse;
import com.zalladex.grammarlib.net.msg.GameLeaderboardRequest;
import com.zalladex.grammarlib.net.msg.TestResultAggrRequest;
import com.zalladex.grammarlib.net.msg.UserAccountRequest;
import com.zalladex.grammarlib.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The server jobs through the program's own callers against the stand-in server in stubs/.
 * Callers that are screens (DialogParentConnect, ParentConnectActivity, GameOverActivity,
 * GameLeaderboardFragment, TestFinishedActivity, BaseActivity's bug report) are stood for by
 * the client calls they make.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerClientsTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server is shared by all tests in the class and is stopped in stopServer.
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        // Clearing and setting KEY_SERVER_BASE_URL in one commit means no client ever sees cleared
        // preferences without the server address.
        PrefManager.getInstance().getReader().edit().clear()
                .putString(AbstractRestClientOKHttp.KEY_SERVER_BASE_URL, server.getBaseUrl()).commit();
    }

    /**
     * Each round idles the main looper so that callbacks posted there run before the condition is
     * checked. With 1000 rounds of 10 ms sleep, the wait ends after about 10 seconds, and the last
     * assertTrue then fails with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static class Reply {
        /**
         * The fields are volatile so that values written in the listener are visible to the
         * polling test thread, whichever thread runs the callback.
         */
        volatile boolean done, success;
        volatile String body;
        volatile int code;

        AbstractRestClientOKHttp.OnResponseRetrievedListener listener() {
            // code is -1 when no HTTP response object is given. done is set last, so the other
            // fields are already written when await sees it.
            return (s, b, r) -> { success = s; body = b; code = r == null ? -1 : r.code(); done = true; };
        }

        Reply await() throws InterruptedException {
            ServerClientsTest.await(() -> done);
            return this;
        }
    }

    /**
     * Blocks until the account listener reports success, then returns the app's user, which should
     * now carry the new account's data.
     */
    private static User createAccount() throws InterruptedException {
        AtomicReference<Boolean> ok = new AtomicReference<>();
        AccountManager am = new AccountManager(AppLib.getContext());
        am.setOnResponseRetrievedListener((success, response) -> ok.set(success));
        am.createAccount(new UserAccountRequest("Kid", null, null, null, null), "Kid");
        await(() -> ok.get() != null);
        assertTrue(ok.get());
        return AppLib.getUser_2();
    }

    /** What DialogParentConnect does on "connect": accepts the code and stores the parent. */
    private static ConnectedParent connectParent(String code, String name) throws InterruptedException {
        // The invite is registered on the server before the client tries to accept it.
        server.addInvite(code, name);
        AppRestClient client = new AppRestClient(AppLib.getContext());
        Reply r = new Reply();
        client.setOnResponseRetrievedListener(r.listener());
        // The code is sent with surrounding spaces; the test expects it to be accepted all the
        // same.
        client.inviteAccept(" " + code + " ", AppLib.APP_ID.value());
        r.await();
        assertTrue(r.success);
        // A successful body has the form name::parentChildId, split at the first "::"; for "Mum"
        // the part after the separator becomes the ConnectedParent's id.
        assertEquals(name, r.body.substring(0, r.body.indexOf("::")));
        ConnectedParent cp = new ConnectedParent(name, r.body.substring(r.body.indexOf("::") + 2));
        // The accepted parent is stored as the only connected parent, which the sync and delete
        // steps then use.
        PrefManager.getInstance().setConnectedParents(new ArrayList<>(Collections.singletonList(cp)));
        return cp;
    }

    /**
     * Returns 1 for onReceived and 2 for onError; 0 means no callback has come yet, which is what
     * await polls on.
     */
    private static int synchronizeServerInfo() throws InterruptedException {
        AtomicInteger result = new AtomicInteger();
        ServerInfoManager sim = new ServerInfoManager(AppLib.getContext());
        sim.setOnServerInfoReceivedListener(new AbstractServerInfoManager.OnServerInfoReceivedListener() {
            @Override public void onReceived() { result.set(1); }
            @Override public void onError() { result.set(2); }
        });
        sim.synchronize();
        await(() -> result.get() != 0);
        return result.get();
    }

    @Test
    public void bugReportArrives() throws Exception {
        new UtilsRestClient(AppLib.getContext()).reportBug(new BugReportRequest(12, "typo in answer b", "", 11, "b"));
        // The report is sent without a listener, so success is judged by the server having
        // received a report containing the text.
        await(() -> server.getBugReports().stream().anyMatch(b -> b.contains("typo in answer b")));
    }

    @Test
    public void accountCreatedAndStoredOnUser() throws Exception {
        User user = createAccount();
        assertNotNull(user.getUserGuid());
        // The account comes back with a 16-character secret key and the same GUID that is stored
        // in preferences.
        assertEquals(16, user.getSecretKey().length());
        assertEquals(user.getUserGuid(), PrefManager.getInstance().getUser().getUserGuid());
    }

    @Test
    public void inviteAcceptedListedAndDeletedAlsoOn404() throws Exception {
        createAccount();
        Reply unknown = new Reply();
        AppRestClient client = new AppRestClient(AppLib.getContext());
        client.setOnResponseRetrievedListener(unknown.listener());
        client.inviteAccept("NOPE123", AppLib.APP_ID.value());
        unknown.await();
        assertFalse(unknown.success);
        // For an unknown code, the error body is parsed as an ErrorResponse, and its code maps to
        // the not-found-or-expired message.
        assertEquals(R.string.msg_hash_not_found_or_expired,
                AbstractResponse.handleErrorResponse(new Gson().fromJson(unknown.body, ErrorResponse.class).getErrorCode()));

        ConnectedParent cp = connectParent("ABC1234", "Mum");
        assertEquals(1, synchronizeServerInfo());
        assertEquals(ConnectedParent.SYNC_STATUS_CONNECTED, PrefManager.getInstance().getConnectedParents().get(0).getSyncStatus());

        // The first delete of the reference gets 200; a second delete of the same id finds nothing
        // and gets 404.
        for (int expected : new int[]{200, 404}) { // ParentConnectActivity removes the entry on both
            Reply del = new Reply();
            AppRestClient c = new AppRestClient(AppLib.getContext());
            c.setOnResponseRetrievedListener(del.listener());
            c.deleteChildParentRefAsChild(cp.getParentChildId());
            assertEquals(expected, del.await().code);
        }
        // After the reference is deleted, the next server sync marks the stored parent as
        // disconnected.
        assertEquals(1, synchronizeServerInfo());
        assertEquals(ConnectedParent.SYNC_STATUS_DISCONNECTED, PrefManager.getInstance().getConnectedParents().get(0).getSyncStatus());
    }

    @Test
    public void resultsSyncedOnceNotTwice() throws Exception {
        createAccount();
        ConnectedParent cp = connectParent("SYNC123", "Dad");
        UserTest ut = new UserTest();
        ut.setTestName("Commas");
        ut.setDateStarted(System.currentTimeMillis());
        ut.setDuration(60000);
        ut.setQuestionCount(10);
        ut.setErrorCount(2);
        ut.persist();

        // Each round puts in a new ConnectedParent for the same id, so the await watches for this
        // round's sync. After both rounds the server must hold exactly one Commas record and no
        // test may be left waiting for sync, so the second round sends nothing again.
        for (int round = 0; round < 2; round++) {
            PrefManager.getInstance().setConnectedParents(new ArrayList<>(Collections.singletonList(new ConnectedParent("Dad", cp.getParentChildId()))));
            DataSyncManager.getInstance().sync4ParentConnect();
            await(() -> PrefManager.getInstance().getConnectedParents().get(0).getDateLastSync() > 0);
            assertEquals(1, server.getParentData(cp.getParentChildId()).stream().filter(d -> d.contains("Commas")).count());
            assertTrue(new UserTestDAO().loadForDataSync(DataSync.DATA_TYPE_TEST).isEmpty());
        }
    }

    @Test
    public void scorePostedRankedAndLeaderboardRead() throws Exception {
        // All three results are for game 7. 300 points in 50 s places 1st; 500 points in 90 s then
        // takes 1st; 300 points in 40 s places 2nd. More points rank higher, and equal points rank
        // by the shorter time, which gives the board order p1, p2, p0 with 40000 ms for p2.
        int[][] results = {{300, 50000}, {500, 90000}, {300, 40000}}; // points, time
        String[] places = {"1", "1", "2"};
        for (int i = 0; i < results.length; i++) {
            Reply r = new Reply();
            GameLeaderboardRestClient client = new GameLeaderboardRestClient(AppLib.getContext());
            client.setOnResponseRetrievedListener(r.listener());
            client.postResult(new GameLeaderboardRequest(7, "p" + i, results[i][0], "SK", "", "aid", 2, results[i][1]));
            assertEquals(places[i], r.await().body);
        }
        Reply r = new Reply();
        GameLeaderboardRestClient client = new GameLeaderboardRestClient(AppLib.getContext());
        client.setOnResponseRetrievedListener(r.listener());
        client.getLeaderboard(7);
        GameLeaderboard[] board = new Gson().fromJson(r.await().body, GameLeaderboard[].class);
        assertEquals(Arrays.asList("p1", "p2", "p0"), Arrays.asList(board[0].getNickname(), board[1].getNickname(), board[2].getNickname()));
        assertEquals(40000, board[1].getTimeMS());
    }

    @Test
    public void aggregatesPostedAndErrorFirstDataRead() throws Exception {
        int app = AppLib.APP_ID.value();
        String lng = LangManager.getInstance().getCurrentLanguage();
        // Question 1 is answered right, question 2 wrong, and question 3 once wrong and once
        // right. The error-first data for QS_A below lists questions 2 and 3, so any question with
        // a wrong answer is included.
        List<TestResultAggrRequest> answers = Arrays.asList(
                new TestResultAggrRequest(app, 1, lng, "QS_A", 0, 0, true),
                new TestResultAggrRequest(app, 2, lng, "QS_A", 0, 0, false),
                new TestResultAggrRequest(app, 3, lng, "QS_A", 0, 0, false),
                new TestResultAggrRequest(app, 3, lng, "QS_A", 0, 0, true));
        Reply r = new Reply();
        TestsRestClient client = new TestsRestClient(AppLib.getContext());
        client.setOnResponseRetrievedListener(r.listener());
        client.postTestResultAggr(answers);
        assertTrue(r.await().success);

        TestAggrInfo.fetchLastAggrInfoFromServer();
        // The fetch reports nothing back to the test, so the wait watches preferences until the
        // data is stored there.
        await(() -> PrefManager.getInstance().getLastTestAggrErrFirstInfoData() != null);
        assertArrayEquals(new int[]{2, 3}, PrefManager.getInstance().getLastTestAggrErrFirstInfoData().get("QS_A").getqIds());
    }

    @Test
    public void activationAndKeyRenewalRefused() throws Exception {
        ActivationKeyManager akm = ActivationKeyManager.getInstance();
        AtomicInteger activated = new AtomicInteger(-1), renewed = new AtomicInteger(-1);
        akm.setOnActivateKeyOnServerListener(resId -> activated.set(resId));
        akm.setOnUpdateKeyOnServerListener((resId, response) -> renewed.set(resId));
        akm.activateKey("KEY4567");
        await(() -> activated.get() != -1);
        // The server does not know the key, so activation reports key_not_dound.
        assertEquals(R.string.key_not_dound, activated.get());

        // An expiry 10 days ahead as a yyyyMMdd int; a refused renewal must leave it unchanged on
        // the stored key.
        int validTo = Integer.parseInt(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(System.currentTimeMillis() + 10 * 86400000L)));
        akm.setActivationKey(new ActivationKey("KEY4567", 256, 1, validTo, 0));
        akm.updateProduct();
        await(() -> renewed.get() != -1);
        assertEquals(R.string.key_not_dound, renewed.get());
        assertEquals(validTo, akm.getActivationKey().getValidTo());
    }

    @Test
    public void purchaseStorageRefusedAndOwnedProductKept() throws Exception {
        ProdManager.storeOwnedProduct(ProdManager.ITEM_PCKG_1);
        Purchase p = new Purchase("token-1", ProdManager.ITEM_PCKG_1, System.currentTimeMillis());
        PurchaseManager.getInstance().handlePurchasesFromIAP(Collections.singletonList(p)); // creates the account first
        await(() -> AppLib.getUser_2().getUserGuid() != null);
        // Waits until the server has refused the purchase: no purchases stored, or none under
        // token-1. The product stored locally at the start must still be owned.
        await(() -> PrefManager.getInstance().getPurchases() == null || !PrefManager.getInstance().getPurchases().containsKey("token-1"));
        assertTrue(ProdManager.hasProduct(ProdManager.ITEM_PCKG_1));
    }
}
