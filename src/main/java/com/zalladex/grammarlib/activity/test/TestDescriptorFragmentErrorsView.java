/*
 * Third tab of the descriptor screen. It lists the same categories as the topics tab and, for a
 * holder of the full product, opens TestSelectActivity with the BUNDLE_TEST_WITH_ERRORS_FROM_LAST
 * flag set. Without the full product the rows do nothing, and a buy-full overlay slides in after a
 * short delay; its button asks the host activity to show the upsell. The host must be a
 * TestDescriptorActivityWithTabs, since both the learn flag and the upsell are reached through a
 * cast to it.
 */
package com.zalladex.grammarlib.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSetCategory;

import java.util.List;

public class TestDescriptorFragmentErrorsView extends Fragment implements View.OnClickListener {

    private View view;
    private ListView listView;
    private List<QuestionSetCategory> listQuestionListCategory;
    /**
     * Time of the last accepted click, used to drop repeat clicks within 500 ms.
     */
    private long mLastClickTime = 0;
    private TestDescriptorTopicsAdapter adapter;

    Animation animIn, animOut;
    RelativeLayout rlContBuyFull;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_test_descriptor_fragment_errors, container, false);
        // The host's learn flag picks which category list is loaded, as in the topics tab.
        if (((TestDescriptorActivityWithTabs) getActivity()).isPickedLearn()){
            listQuestionListCategory = ContentLoader.getQuestionCategoryDescriptorForLearn();
        } else {
            listQuestionListCategory = ContentLoader.getQuestionCategoryDescriptor();
        }
        // animIn is what the overlay plays when it is shown.
        animIn = AnimationUtils.loadAnimation(getActivity(), R.anim.top_down);
        animOut = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down);
        buildView();
        return view;
    }

    private void buildView() {
        listView = view.findViewById(R.id.ListViewDescriptor);
        if (listQuestionListCategory != null) {
            // A null preselection means this tab never scrolls to a category from the intent.
            adapter = new TestDescriptorTopicsAdapter(getActivity(), R.layout.activity_test_descriptor_item, listQuestionListCategory, null);
            adapter.setLearnMode(((TestDescriptorActivityWithTabs) getActivity()).isPickedLearn());
            listView.setAdapter(adapter);
            listView.setClickable(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Without the full product a tap is ignored, before any item is read or
                    // checkProductAndOpenCart runs.
                    if (!ProdManager.hasFullProduct()) {
                        return;
                    }
                    QuestionSetCategory qsg = (QuestionSetCategory) listView.getAdapter().getItem(position);
                    boolean bCheckedProd = ((BaseActivity) getActivity()).checkProductAndOpenCart(qsg.getPaidCode());

                    // TestSelectActivity opens only when checkProductAndOpenCart returns false.
                    // Unlike the topics tab, this path does not look at the learn flag.
                    if (!bCheckedProd) {
                        Intent intent = new Intent(getActivity().getBaseContext(), TestSelectActivity.class);
                        intent.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, qsg);
                        intent.putExtra(Constants.BUNDLE_TEST_WITH_ERRORS_FROM_LAST, true);
                        ((BaseActivity) getActivity()).startActivityWithAnim(intent);
                    }
                }
            });
        }
        // The overlay check runs even when the list is null, so the buy prompt still appears with
        // no categories.
        if (!ProdManager.hasFullProduct()) {
            showBuyFullOverlay();
        }
    }

    private void showBuyFullOverlay() {
        ((TextView) view.findViewById(R.id.TextTestErrorsLabel)).setTypeface(AppLib.typefaceBold);
        ((TextView) view.findViewById(R.id.TextFullVersionOnly)).setTypeface(AppLib.typefaceLiteItalic);
        TextView tDesc = view.findViewById(R.id.TextTestErrorsDesc);
        tDesc.setTypeface(AppLib.typefaceNormal);
        tDesc.setText(Helper.fromHtml(getString(R.string.t_tests_from_errors_desc)));

        Button bBuyFull = view.findViewById(R.id.ButtonBuyFull);
        bBuyFull.setTypeface(AppLib.typefaceBold);
        bBuyFull.setOnClickListener(this);

        rlContBuyFull = (RelativeLayout) this.view.findViewById(R.id.ContPurchaseFull);

        // The Handler binds to the thread running this, which is the main thread during
        // onCreateView, so the visibility change runs on the UI thread 300 ms later.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rlContBuyFull.setVisibility(View.VISIBLE);
                rlContBuyFull.startAnimation(animIn);
            }
        }, 300); //milliseconds

    }

    @Override
    public void onClick(View v) {
        // A second click within 500 ms of the last accepted one is ignored.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        int id = v.getId();
        if (id == R.id.ButtonBuyFull){
            ((TestDescriptorActivityWithTabs)getActivity()).showUpSell("", true);
        }
    }
}
