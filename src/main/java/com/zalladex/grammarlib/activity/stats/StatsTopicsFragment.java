/*
 * Shows per-topic and per-class test statistics as a list, or a no-results panel when there are
 * none. onCreateView binds the views, loads a Stat with its test stats from the host's stat
 * manager, and gives that list to a TopicsAdapter together with the hide-buttons flag. When the
 * adapter reports a launch-test tap, the fragment opens the test selection screen for that group
 * and sets doRefresh, so onResume reloads and rebuilds the list once when the user returns.
 */
package com.zalladex.grammarlib.activity.stats;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.test.TestSelectActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.model.AbstractStatManager;
import com.zalladex.grammarlib.model.QuestionSetGroup;
import com.zalladex.grammarlib.model.Stat;
import com.zalladex.grammarlib.model.StatTest;
import com.zalladex.grammarlib.model.TestClass;

import java.text.DateFormat;
import java.util.List;

public class StatsTopicsFragment extends Fragment {
    private long mLastClickTime = 0;
    private View view;
    private ListView listView;
    private RelativeLayout rlContNoResultsFound;
    private RelativeLayout[] viewStatItem;

    /**
     * Filled by loadData and passed whole to the adapter along with its test list.
     */
    protected Stat statistics;
    protected int planId;
    protected boolean hideActionButtons = false;
    private GradingSystem gradingSystem = GradeManager.getGradingSystem();
    private boolean doRefresh = false;
    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, LangManager.getOriginalLocale());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, planId stays 0 and hideActionButtons stays false.
        Bundle extras = getArguments();
        if (extras != null) {
            planId = extras.getInt(Constants.BUNDLE_PLAN_ID);
            hideActionButtons = extras.getBoolean(Constants.BUNDLE_HIDE_BUTTONS, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstance) {
        view = inflater.inflate(R.layout.activity_stats_topics_fragment, viewGroup, false);
        // initView runs first because buildView uses the list and panel fields it assigns.
        // loadData must run before buildView, which reads statistics.
        initView();
        loadData();
        buildView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before reloading, so a single return from the test screen causes one rebuild.
        if (doRefresh) {
            doRefresh = false;
            loadData();
            buildView();
        }
    }

    protected void initView() {
        // This panel is made visible only by buildView, and only when there are no test stats.
        rlContNoResultsFound = view.findViewById(R.id.ContNoResultsFound);
        listView = view.findViewById(R.id.ListViewTopics);

        TextView tv = view.findViewById(R.id.TextViewNoResults);
        tv.setTypeface(AppLib.typefaceBold);
        tv = view.findViewById(R.id.TextViewRunTest);
        tv.setTypeface(AppLib.typefaceNormal);
    }

    private void buildView() {
        // Both a null list and an empty list lead to the no-results panel instead of an adapter.
        List<StatTest> tests = statistics.getTestStats();
        if (tests != null && tests.size() > 0) {
            // hideActionButtons is passed to the adapter, which decides per row whether the action
            // buttons are shown.
            TopicsAdapter adapter = new TopicsAdapter(getContext(), R.layout.activity_stats_item,
                    tests, hideActionButtons, statistics);
            adapter.setOnBtnClickListener(new TopicsAdapter.OnBtnClickListener() {
                @Override
                public void onClickLaunchTest(QuestionSetGroup qsg) {
                    launchTest(qsg);
                }
            });

            listView.setAdapter(adapter);
            listView.setClickable(true);
        } else
            rlContNoResultsFound.setVisibility(View.VISIBLE);
    }

    protected void loadData() {
        // The host must be a StatsTabsContainerActivity, or this cast fails; the stats are scoped
        // to the host's plan id.
        AbstractStatManager statManager = ((StatsTabsContainerActivity) getActivity()).getStatManager();
        statistics = statManager.loadStatsWithTests();
    }

    private void launchTest(QuestionSetGroup qsg) {
        // The flag is set before the test screen starts, so the list is rebuilt with new results
        // on return.
        doRefresh = true;
        // category id type 1: the group is a test class
        if (qsg.getCategoryIdType() == 1) {
            ((TestClass) qsg).loadQuestionSetsFromCodes();
        }

        Intent intent = new Intent(getActivity(), TestSelectActivity.class);
        intent.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, qsg);
        ((BaseActivity) getActivity()).startActivityWithAnim(intent);
    }
}
