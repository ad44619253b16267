package com.zalladex.grammarlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager.widget.ViewPager;

import com.zalladex.grammarlib.AppProcess;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.apps.AppsActivity;
import com.zalladex.grammarlib.activity.dialog.DialogBuy;
import com.zalladex.grammarlib.activity.parentconnect.ParentConnectActivity;
import com.zalladex.grammarlib.activity.preferences.PreferencesActivity;
import com.zalladex.grammarlib.activity.supportus.SupportUsActivity;
import com.zalladex.grammarlib.config.ProdManager;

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

    @Before
    public void startApp() throws Exception {
        AppProcess.start();
    }

    @Test
    public void appsListShowsTheAppsOfAppsJson() {
        AppsActivity a = Robolectric.buildActivity(AppsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.ListViewApps);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("German Grammar", ((TextView) row.findViewById(R.id.TextViewAppName)).getText().toString());
    }


    @Test
    public void buyDialogFeatureInfoShowsItsBalloon() {
        AppsActivity a = Robolectric.buildActivity(AppsActivity.class).setup().get();
        DialogBuy d = new DialogBuy(a, R.style.MyDialogBuy);
        d.show();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(a.getWindowManager());
        int shown = windows.getViews().size();
        d.findViewById(R.id.ImgLockInfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, windows.getViews().size());
    }



}
