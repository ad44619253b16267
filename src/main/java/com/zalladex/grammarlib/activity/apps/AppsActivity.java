/*
 * Lists apps taken from ContentLoader; tapping a row opens the store page for that app. loadData
 * runs before buildView, so the list is known when the adapter is made. If the list is null, the
 * ListView gets no adapter and no click handler. The link depends on AppLib.APP_STORE: HUW uses
 * getLinkHuw and any other value uses getLink. onClick only updates the double-tap time.
 */
package com.zalladex.grammarlib.activity.apps;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.AppStoreManager;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.enums.EnumAppStores;
import com.zalladex.grammarlib.model.MyApp;

import java.util.List;

public class AppsActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private AppsAdapter adapter;

    private List<MyApp> list;

    // info about double clicks
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

        setContentView(R.layout.activity_apps);
        getMyActionBar().setDisplayHomeAsUpEnabled(true);

        // The order matters because buildView reads list, so the list has to be loaded first.
        loadData();
        buildView();
    }

    private void buildView() {
        listView = findViewById(R.id.ListViewApps);
        if (list != null) {
            adapter = new AppsAdapter(this, R.layout.activity_apps_item, list);
            listView.setAdapter(adapter);
            listView.setClickable(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The item is read back by position from the adapter set above, so it is the
                    // MyApp shown in that row.
                    MyApp app = (MyApp) listView.getAdapter().getItem(position);
                    // This follows the same store rule AppsAdapter uses when it tags each row's
                    // link icon.
                    if (AppLib.APP_STORE == EnumAppStores.HUW) {
                        AppStoreManager.openAppStore(AppsActivity.this, app.getLinkHuw());
                    } else {
                        AppStoreManager.openAppStore(AppsActivity.this, app.getLink());
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // prevent double clicks
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
    }

    private void loadData() {
        list = ContentLoader.getApps().getApps();
    }

}
