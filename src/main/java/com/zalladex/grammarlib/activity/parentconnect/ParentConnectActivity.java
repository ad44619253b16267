/*
 * Lists the parents linked to this app and lets the user add or remove them. Each resume rereads
 * the stored list from preferences, rebuilds the views and then asks the server info manager to
 * synchronize, reloading the list when it reports back. When no parents are stored, a two-page
 * intro pager is shown instead of the list. Adding opens DialogParentConnect, limited to two
 * parents and to users with the full product. Deleting calls the server and drops the entry
 * locally once the reply allows it.
 */
package com.zalladex.grammarlib.activity.parentconnect;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.dialog.AbstractDialogFragment;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.ThreadHelper;
import com.zalladex.grammarlib.model.ConnectedParent;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.AbstractServerInfoManager;
import com.zalladex.grammarlib.net.AppRestClient;
import com.zalladex.grammarlib.net.ServerInfoManager;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.util.Iterator;
import java.util.List;

import okhttp3.Response;

public class ParentConnectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Adding is refused once this many parents are stored.
     */
    private static final int MAX_CONNECTED_PARENTS = 2;

    private ViewPager viewPager;
    private FloatingActionButton fabAddParent;
    private ListView listView;
    private ParentConnectAdapter adapter;

    /**
     * The adapter is built on this list. loadData reassigns the field from preferences and copies
     * the new entries into the adapter.
     */
    protected List<ConnectedParent> list;

    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        setContentView(R.layout.activity_parent_connect);

        getMyActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Data is loaded before buildView, because buildView creates the list adapter only when
        // the list is non-null.
        loadData();

        buildView();
        buildViewPager();
        updateView();

        // Runs on every resume after the views exist, so that its callback's loadData can update
        // them.
        checkParentsOnServer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void buildView() {
        fabAddParent = findViewById(R.id.FabParentAdd);
        fabAddParent.setOnClickListener(this);

        listView = findViewById(R.id.ListViewParents);
        // The adapter is created only when stored data exists; with no list yet, loadData builds
        // it once a parent has been stored.
        if (list != null) {
            // Delete requests from a row go through a confirmation dialog, and the adapter's
            // refresh request rereads the stored list.
            adapter = new ParentConnectAdapter(this, R.layout.activity_parent_connect_item, list);

            adapter.setOnItemActionListener(new ParentConnectAdapter.OnItemActionListener() {
                @Override
                public void onDelete(ConnectedParent childParent) {
                    openDeleteParentDialog(childParent);
                }

                @Override
                public void onRefresh() {
                    loadData();
                }
            });

            listView.setAdapter(adapter);
            listView.setClickable(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ConnectedParent connectedParent = (ConnectedParent) listView.getAdapter().getItem(position);
                }
            });
        }
    }

    private void buildViewPager() {

        viewPager = findViewById(R.id.ViewPager);

        TabLayout outerTabLayout = findViewById(R.id.TabLayout);
        // The second argument keeps the tab indicators in step if the pager's adapter content
        // changes.
        outerTabLayout.setupWithViewPager(viewPager, true);

        ParentConnectPagerAdapter adapter = new ParentConnectPagerAdapter(this);
        viewPager.setAdapter(adapter);
    }

    private void updateView() {
        // A non-empty list hides the intro pager; a null or empty list shows the pager and hides
        // the list.
        if (list != null && list.size() > 0) {
            viewPager.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    // region click
    @Override
    public void onClick(View v) {
        // A tap within 500 ms of the last accepted one is ignored, so a double tap opens only one
        // dialog.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (v.getId() == R.id.FabParentAdd) {
            // Without the full product, the add button leads to the upsell instead of the dialog.
            if (ProdManager.hasFullProduct()) {
                showConnectParentDialog();
            } else {
                super.showUpSell("", true);
            }
        }
    }
    // endregion click

    // region data
    protected void loadData() {
        // This is null when no parent has ever been stored.
        list = PrefManager.getInstance().getConnectedParents();

        // With an adapter present, its rows are replaced from the new list, and visibility is
        // rechecked because the list may now be empty.
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(list);
            adapter.notifyDataSetChanged();

            updateView();
        } else if (list != null && listView != null) { // first parent stored while the screen is open
            // Besides creating the adapter, buildView also looks up the views and sets the add
            // button listener again.
            buildView();
            updateView();
        }
    }
    // endregion data

    // region dialog
    private void showConnectParentDialog() {
        List<ConnectedParent> connectedParents = PrefManager.getInstance().getConnectedParents();
        // With two parents stored, a third add shows a toast and no dialog opens.
        if (connectedParents != null && connectedParents.size() >= MAX_CONNECTED_PARENTS) {
            ToastHandler.showToast(this, getString(R.string.msg_max_connected_parents), Toast.LENGTH_SHORT);
            return;
        }

        DialogParentConnect dialogParentConnect = new DialogParentConnect();
        // The dialog calls this when it is closed from its connected state, so a newly linked
        // parent appears at once.
        dialogParentConnect.setOnFragmentClosedListener(new AbstractDialogFragment.OnFragmentClosedListener() {
            @Override
            public void onClosed() {
                loadData();
            }
        });

        String dTag = "tag_dialog_parent_connect";
        dialogParentConnect.show(getSupportFragmentManager(), dTag);
    }

    private void openDeleteParentDialog(final ConnectedParent parent) {
        AlertDialog.Builder alertDialogBuider = Helper.getAlertDialogBuider(this);
        alertDialogBuider.setMessage(getString(R.string.dialog_delete_record));

        alertDialogBuider.setPositiveButton(getString(R.string.dialog_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes right away; the entry leaves the list only later, when
                        // the server replies.
                        deleteParent(parent);
                        dialog.dismiss();
                    }
                });
        alertDialogBuider.setNegativeButton(getString(R.string.dialog_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuider.create();
        alertDialog.show();
    }

    private void deleteParent(final ConnectedParent parent) {

        AppRestClient client = new AppRestClient(ParentConnectActivity.this);

        client.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean success, String body, Response response) {
                // A 404 still removes the local entry, while any other failure leaves it in place.
                if (success || (response != null && response.code() == 404)) { // remove even if not found on server
                    PrefManager prefManager = PrefManager.getInstance();
                    List<ConnectedParent> connectedParents = prefManager.getConnectedParents();
                    // Every stored entry with the same parent-child id is removed; the list is
                    // then written back and reloaded.
                    Iterator<ConnectedParent> iterator = connectedParents.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().getParentChildId().equals(parent.getParentChildId())) {
                            iterator.remove();
                        }
                    }
                    prefManager.setConnectedParents(connectedParents);
                    loadData();
                }
            }
        });
        client.deleteChildParentRefAsChild(parent.getParentChildId());
    }
    // endregion dialog

    // region check status
    private void checkParentsOnServer() {
        ServerInfoManager serverInfoManager = new ServerInfoManager(this);
        serverInfoManager.setOnServerInfoReceivedListener(new AbstractServerInfoManager.OnServerInfoReceivedListener() {
            @Override
            public void onReceived() {
                // loadData touches views, so it is posted to the UI thread.
                ThreadHelper.runOnUiThread(new Runnable () {
                    @Override
                    public void run() {
                        loadData();
                    }
                });
            }

            @Override
            public void onError() {

            }
        });
        serverInfoManager.synchronize();
    }
    // endregion check status
}
