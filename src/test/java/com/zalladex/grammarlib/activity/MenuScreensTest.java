/*
 * Robolectric tests that open each screen reachable from the menu and check what it shows first,
 * with no store or parent data present. Each test builds its activity through the full
 * create-to-resume lifecycle and then reads its views. Where a screen posts work or opens a
 * dialog, the test runs the main looper and reads the newest dialog or the window manager's view
 * list.
 */
package com.zalladex.grammarlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager.widget.ViewPager;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.Screens;
import com.zalladex.grammarlib.activity.apps.AppsActivity;
import com.zalladex.grammarlib.activity.apps.AppsAdapter;
import com.zalladex.grammarlib.activity.dialog.DialogBuy;
import com.zalladex.grammarlib.activity.parentconnect.ParentConnectActivity;
import com.zalladex.grammarlib.activity.preferences.PreferencesActivity;
import com.zalladex.grammarlib.activity.supportus.SupportUsActivity;
import com.zalladex.grammarlib.config.ProdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** The screens and dialogs that every screen's menu opens (besides the main screen), and their basic jobs. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    private Screens s;

    @Before
    public void startApp() throws Exception {
        s = new Screens();
    }

    @After
    public void tearDown() {
        s.close();
    }

    @Test
    public void appsListShowsTheAppsOfAppsJson() {
        // setup() runs create, start, resume and makes the activity visible, so the list's layout
        // and adapter already exist when they are read.
        AppsActivity a = Robolectric.buildActivity(AppsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.ListViewApps);
        assertEquals(2, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a new row, here for index 1 of the two
        // apps.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("German Grammar", ((TextView) row.findViewById(R.id.TextViewAppName)).getText().toString());
        // a recycled row shows only the flag of its new app
        View recycled = list.getAdapter().getView(0, row, list);
        assertEquals(1, ((ViewGroup) recycled.findViewById(R.id.ContAppLngFlags)).getChildCount());
        // a code with no flag, or a leading separator, is left out
        RelativeLayout flags = new RelativeLayout(a);
        // ", xx de" split on runs of commas and spaces gives three codes: an empty string from the
        // leading separator, then "xx" and "de". Only one flag is added, so the empty code and the
        // code without a flag are both skipped.
        AppsAdapter.buildAppLngFlags(a, flags, ", xx de".split("[\\s,]+"), 20);
        assertEquals(1, flags.getChildCount());
    }

    @Test
    public void buyDialogWithoutProductsShowsProductsNotLoaded() {
        AppsActivity a = Robolectric.buildActivity(AppsActivity.class).setup().get();
        a.showUpSell("", true);
        // idleFor moves the paused main looper's clock 2.6 seconds ahead and runs every task due
        // by then, so delayed work from showUpSell has run before the dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        // no store here: billing never finishes its setup, so no products come
        assertFalse(a.getInappObject().isSetupFinished());
        Dialog d = ShadowDialog.getLatestDialog();
        // alertTitle is the title view of an AppCompat AlertDialog, here holding the store error
        // text.
        assertEquals(a.getString(R.string.msg_google_play_error),
                ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void buyDialogFeatureInfoShowsItsBalloon() {
        AppsActivity a = Robolectric.buildActivity(AppsActivity.class).setup().get();
        DialogBuy d = new DialogBuy(a, R.style.MyDialogBuy);
        d.show();
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow window manager lists every view added as a window, so a popup shows up as one
        // more entry.
        ShadowWindowManagerImpl windows = Shadow.extract(a.getWindowManager());
        int shown = windows.getViews().size();
        d.findViewById(R.id.ImgLockInfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click must add exactly one window; any other count fails.
        assertEquals(shown + 1, windows.getViews().size());
    }

    @Test
    public void preferencesOpenAndActivationKeyDialogOffersKeyEntry() {
        PreferencesActivity a = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // The preference fragment sits in the activity's content frame, so it is found by
        // android.R.id.content.
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(a.getString(R.string.b_enter_activation_key), f.findPreference("pref_activation_key").getTitle().toString());
        // Calling onDisplayPreferenceDialog directly opens the key dialog without a click; idle
        // lets the fragment transaction finish first.
        f.onDisplayPreferenceDialog(f.findPreference("pref_activation_key"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // Before any click, only the "no key" part of the dialog is visible; the key entry part
        // appears after ButtonEnterKey.
        assertEquals(View.VISIBLE, d.findViewById(R.id.ContNoKey).getVisibility());
        d.findViewById(R.id.ButtonEnterKey).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.ContKeyEntry).getVisibility());
    }

    @Test
    public void supportUsOpensAndItsPurchasesLeaveTheUserUnpaid() {
        SupportUsActivity a = Robolectric.buildActivity(SupportUsActivity.class).setup().get();
        Button basic = a.findViewById(R.id.ButtonBuyBasic);
        // With no store prices loaded, the button label reads "not available" in place of a price.
        assertEquals(a.getString(R.string.t_product_not_available), basic.getText().toString());
        basic.performClick();
        assertFalse(ProdManager.hasProduct(ProdManager.ITEM_SUPPORT_BASIC));
        assertFalse(ProdManager.hasFullProduct());
    }

    @Test
    public void parentConnectWithoutParentsShowsTheIntroPages() {
        ParentConnectActivity a = Robolectric.buildActivity(ParentConnectActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.ViewPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // With no parents linked, the pager shows two intro pages and the parents list is GONE.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.ListViewParents).getVisibility());
    }
}
