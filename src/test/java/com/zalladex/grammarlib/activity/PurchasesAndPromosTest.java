/*
 * Tests that walk through buying, promo offers, activation keys, a neighbour app's licence, rating
 * feedback and pushed notifications using the static Screens helpers start, idle, click and await.
 * Most tests first seed store prices through ProdManager.storeProducts, then open a screen and
 * read the newest dialog, menu item visibility, product ownership or the number of questions in a
 * paid test. Promo offers are passed as JSON whose valid dates are computed relative to today, so
 * each test's window stays in place whenever it runs. Server effects are checked by waiting on the
 * user's GUID, the stored purchases and the bug reports the server collects.
 */
package com.zalladex.grammarlib.activity;

import static com.zalladex.grammarlib.Screens.await;
import static com.zalladex.grammarlib.Screens.click;
import static com.zalladex.grammarlib.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.preference.PreferenceFragmentCompat;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.firebase.messaging.RemoteMessage;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.Screens;
import com.zalladex.grammarlib.activity.dialog.DialogBuy;
import com.zalladex.grammarlib.activity.dialog.DialogFeedback;
import com.zalladex.grammarlib.activity.dialog.DialogPromo;
import com.zalladex.grammarlib.activity.dialog.DialogPromoImage;
import com.zalladex.grammarlib.activity.dialog.DialogPromoXmas;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.activity.preferences.PreferencesActivity;
import com.zalladex.grammarlib.activity.test.TestFinishedActivity;
import com.zalladex.grammarlib.config.ActivationKeyManager;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.inapp.InAppBillingGoogle2;
import com.zalladex.grammarlib.inapp.google2.BillingManager;
import com.zalladex.grammarlib.lib.CryptoHelper;
import com.zalladex.grammarlib.model.Game;
import com.zalladex.grammarlib.model.Product;
import com.zalladex.grammarlib.model.TestFactory;
import com.zalladex.grammarlib.service.FCMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/** Buying, promos, activation keys, the shared licence, feedback and pushed promos, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesAndPromosTest {

    private Screens s;

    @Before
    public void setUp() throws Exception {
        s = new Screens();
    }

    @After
    public void tearDown() {
        s.close();
    }

    /** The prices the store reported. */
    private static void storePrices() {
        // Three products: the yearly subscription at $9.99, the lifetime package at $4.99 and
        // pckg_1_promo at $2.49, the product every promo built by promo() points at through
        // "pcode".
        ProdManager.storeProducts(Arrays.asList(new Product(ProdManager.ITEM_PCKG_1_SUB, "$9.99", "subs"),
                new Product(ProdManager.ITEM_PCKG_1, "$4.99", "inapp"), new Product("pckg_1_promo", "$2.49", "inapp")));
    }

    private static String day(int fromToday) {
        // 86400000 ms is one day; the long literal makes the product a long, so fromToday *
        // 86400000 cannot overflow int (25 days already exceeds it). For example, -1 gives
        // yesterday's yyyyMMdd in the default time zone.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }

    private static String promo(String code, int from, int to) {
        // Builds a one-element JSON array. For example, promo("xmas", -10, -1) is valid from ten
        // days ago to yesterday, so it has already ended; (-1, 1) covers today.
        return "[{\"enabled\":true,\"promoCode\":\"" + code + "\",\"validFrom\":\"" + day(from) + "\",\"validTo\":\""
                + day(to) + "\",\"pcode\":\"pckg_1_promo\"}]";
    }

    private static Menu menu(BaseActivity a) {
        // A bare MenuBuilder lets onCreateOptionsMenu fill the items so their visibility can be
        // read without an action bar.
        Menu menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static int paidQuestionsShown() throws Exception {
        // Requests 10 exam questions from en_past_simple and returns how many the test actually
        // holds; the purchase test expects 4 before buying and 5 after.
        return new TestFactory(EnumTestType.EXAM).createTest("Past", Arrays.asList("en_past_simple"), 10).getQuestionCount();
    }

    @Test
    public void buyDialogShowsStorePricesAndABoughtProductUnlocks() throws Exception {
        storePrices();
        MainActivity main = s.start(MainActivity.class, null);
        idle(1000);
        main.onOptionsItemSelected(menu(main).findItem(R.id.action_pckg_500));
        DialogBuy d = (DialogBuy) ShadowDialog.getLatestDialog();
        // The subscription label only has to start with the price and period, while the lifetime
        // label must match exactly.
        assertTrue(text(d, R.id.Button1).startsWith("$9.99 / 1 year"));
        assertEquals("$4.99 / lifetime", text(d, R.id.Button2));
        click(d.findViewById(R.id.Button2));
        // no store here: billing never gets set up, the click buys nothing
        InAppBillingGoogle2 billing = (InAppBillingGoogle2) main.getInappObject();
        // All three must be false: the dialog closed, billing never finished setup and no full
        // product was granted.
        assertFalse(d.isShowing() || billing.isSetupFinished() || ProdManager.hasFullProduct());
        assertEquals(4, paidQuestionsShown());

        // the store reports the lifetime package bought
        BillingManager store = ReflectionHelpers.getField(billing, "billingManager");
        // Response code 0 is the Play Billing OK code; the purchase is built from JSON naming the
        // lifetime product, with a dummy signature.
        store.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(new Purchase(
                "{\"productId\":\"" + ProdManager.ITEM_PCKG_1 + "\",\"purchaseToken\":\"tok-1\",\"purchaseState\":0,\"purchaseTime\":1}", "sig")));
        assertTrue(ProdManager.hasProduct(ProdManager.ITEM_PCKG_1));
        // Owning the lifetime package hides the package item in a freshly built menu.
        assertFalse(menu(main).findItem(R.id.action_pckg_500).isVisible());
        assertEquals(5, paidQuestionsShown());
        // the server refuses to store the purchase; it stays bought
        await(() -> AppLib.getUser_2().getUserGuid() != null);
        // The wait passes once the stored purchase list is null or empty; the next line shows
        // ownership outlives that.
        await(() -> PrefManager.getInstance().getPurchases() == null || PrefManager.getInstance().getPurchases().isEmpty());
        assertTrue(ProdManager.hasFullProduct());
    }

    @Test
    public void promoExtraShowsThePromoOfferOnlyWithinItsDates() {
        storePrices();
        s.start(MainActivity.class, new Intent().putExtra("promo", promo("xmas", -10, -1)));
        idle(1500);
        Dialog over = ShadowDialog.getLatestDialog();
        // With a promo that ended yesterday, the newest dialog is a plain DialogBuy and not any
        // DialogPromo.
        assertTrue(over instanceof DialogBuy && !(over instanceof DialogPromo));

        MainActivity main = s.start(MainActivity.class, new Intent().putExtra("promo", promo("xmas", -1, 1)));
        idle(1500);
        // With the "xmas" code inside its dates, the newest dialog is a DialogPromoXmas.
        DialogPromoXmas d = (DialogPromoXmas) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.t_promo_title_xmas), text(d, R.id.TextStandardOffer));
        // The lifetime button shows the regular price on the first line and the promo product's
        // price from storePrices on the second.
        assertEquals("$4.99 / lifetime\n$2.49 / lifetime", text(d, R.id.Button2));
        // without Eda the feature list starts under the promo's message, not over it
        int[] message = new int[2], features = new int[2];
        d.findViewById(R.id.TextViewDialogMessage).getLocationInWindow(message);
        d.findViewById(R.id.ContFeatures).getLocationInWindow(features);
        // getLocationInWindow writes x into index 0 and y into index 1; the features' top y must
        // be at or below the message's bottom edge.
        assertTrue(features[1] >= message[1] + d.findViewById(R.id.TextViewDialogMessage).getHeight());
    }

    @Test
    public void activationKeyIsCheckedThenRefusedByTheServer() throws Exception {
        PreferencesActivity a = s.start(PreferencesActivity.class, null);
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
        f.findPreference("pref_activation_key").performClick();
        idle(0);
        Dialog d = ShadowDialog.getLatestDialog();
        click(d.findViewById(R.id.ButtonEnterKey));
        EditText key = d.findViewById(R.id.EditTextActivationKey);
        // This key, padded with spaces, is rejected at once with the "invalid" status; the message
        // is read right after the click, with no wait.
        key.setText(" ABCD-1234 ");
        click(d.findViewById(R.id.ButtonActivateKey));
        assertEquals(a.getString(R.string.key_status_invalid), text(d, R.id.TextKeyErrorMsg));

        // This key gets past the immediate check, and the "not found" message arrives later, so it
        // is awaited.
        key.setText("ABCDE-12345");
        click(d.findViewById(R.id.ButtonActivateKey));
        await(() -> text(d, R.id.TextKeyErrorMsg).equals(a.getString(R.string.key_not_dound)));
        // After the refusal no key is stored and no full product is granted.
        assertNull(ActivationKeyManager.getInstance().getActivationKey());
        assertFalse(ProdManager.hasFullProduct());
    }

    /** A neighbour app's licence provider; it holds a licence for that app alone. */
    public static class NeighbourProvider extends ContentProvider {
        /**
         * volatile makes the write in query visible to the test thread that polls it in await.
         */
        static volatile boolean asked;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            asked = true;
            // Encrypts a fixed licence string with CryptoHelper.encrRi, using the lowercased
            // password from Game and a fixed second argument, and returns it Base64-encoded in one
            // LicenceToken column.
            byte[] enc = CryptoHelper.encrRi("GRDE0123456789012345678901234567890ab".getBytes(), new Game().getPw().toLowerCase(), "1963254892172453");
            MatrixCursor c = new MatrixCursor(new String[]{"LicenceToken"});
            c.addRow(new Object[]{Base64.encodeToString(enc, Base64.DEFAULT)});
            return c;
        }

        /**
         * onCreate returns true so the provider is loaded; the write and type methods do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void startUpAsksNeighbourAppsAndGrantsNothingWithoutAMultiLicence() throws Exception {
        // Registers the provider under the neighbour app's authority so the main screen's start-up
        // query reaches it.
        Robolectric.buildContentProvider(NeighbourProvider.class).create("com.zalladex.grammarde.GrammarDEContentProvider");
        // asked is static, so it is cleared before the main screen starts.
        NeighbourProvider.asked = false;
        ProdManager.storeOwnedProduct(ProdManager.ITEM_KEY_ACTIVATED_MULTIPRODUCT); // granted in an earlier run
        s.start(MainActivity.class, null);
        // Passes only once the provider has been queried and the ownership seeded above no longer
        // gives the full product.
        await(() -> NeighbourProvider.asked && !ProdManager.hasFullProduct());
    }

    @Test
    public void ratingFeedbackSendsOnlyTextLongerThanFiveCharacters() throws Exception {
        // A started and stopped exam test is passed to the finished screen as an extra.
        com.zalladex.grammarlib.model.Test test = new TestFactory(EnumTestType.EXAM).createTest("Past", Arrays.asList("en_past_simple"), 10);
        test.start();
        test.stop(true);
        for (int i = 0; i < 3; i++) PrefManager.getInstance().addTestsLaunchedCount();
        TestFinishedActivity finished = s.start(TestFinishedActivity.class,
                new Intent(AppLib.getContext(), TestFinishedActivity.class).putExtra(Constants.BUNDLE_OBJ_TEST, test));
        click(finished.findViewById(R.id.ButtonRatingNo));  // not enjoying it
        click(finished.findViewById(R.id.ButtonRatingYes)); // but gives feedback
        // "meh  " is five characters with its trailing spaces, three without, so either way it is
        // not longer than five and nothing is sent.
        sendFeedback("meh  ");
        // The feedback dialog is opened again directly for a second try.
        finished.showFeedbackDialog();
        sendFeedback("More irregular verbs, please");
        // Exactly one report means only the second, longer text reached the server.
        await(() -> s.server.getBugReports().size() == 1);
        assertTrue(s.server.getBugReports().get(0).contains("feedback: More irregular verbs, please"));
    }

    private static void sendFeedback(String feedback) {
        // Reads the newest dialog, so it must run right after a feedback dialog has opened.
        DialogFeedback d = (DialogFeedback) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.EditTextFeedback)).setText(feedback);
        click(d.findViewById(R.id.ButtonYes));
    }

    @Test
    public void pushedPromoNotificationOpensTheMainScreenWithTheOffer() throws Exception {
        storePrices();
        Context ctx = AppLib.getContext();
        // Checks that the manifest routes the Firebase MESSAGING_EVENT action in this package to
        // FCMessagingService.
        assertEquals(FCMessagingService.class.getName(), ctx.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(ctx.getPackageName()), 0).serviceInfo.name);
        Bundle message = new Bundle();
        message.putString("promo", promo("easter", 0, 3));
        FCMessagingService service = Robolectric.buildService(FCMessagingService.class).create().get();
        // The Bundle copy keeps the keys added below out of this first, data-only message, so the
        // only notification comes from the second call.
        service.onMessageReceived(new RemoteMessage(new Bundle(message))); // data only: nothing to show
        // The gcm.n.* keys are how a RemoteMessage carries a notification payload with title and
        // body.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Easter sale");
        message.putString("gcm.n.body", "Half price this week");
        service.onMessageReceived(new RemoteMessage(message));

        android.app.Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Easter sale", n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
        // The last saved intent of the tap's PendingIntent is the one that opens on top, so it
        // starts the main screen.
        Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
        MainActivity main = s.start(MainActivity.class, tap[tap.length - 1]);
        idle(1500);
        DialogPromoImage d = (DialogPromoImage) ShadowDialog.getLatestDialog();
        // The "easter" promo shows a DialogPromoImage titled with the Easter promo text.
        assertEquals(main.getString(R.string.t_promo_title_easter), text(d, R.id.TextStandardOffer));
    }
}
