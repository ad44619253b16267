/*
 * Hosts the statistics screen as three tabs in a ViewPager: summary, topics and classes, and
 * question sets. onCreate reads an optional plan id from the intent and builds the pager, giving
 * each fragment the plan id and the hide-buttons flag as arguments. The fragments fetch their data
 * through getStatManager, which builds a StatManager for that plan id on every call. Choosing a
 * question set in the summary switches to the third tab and scrolls that tab to the chosen code.
 * When a plan id is present, a banner names the plan.
 */
package com.zalladex.grammarlib.activity.stats;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.common.ViewPagerAdapter;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.StatManager;
import com.zalladex.grammarlib.model.AbstractStatManager;
import com.zalladex.grammarlib.model.TestPlan;

public class StatsTabsContainerActivity extends BaseActivity {
    /**
     * planId is 0 when the intent has no extras; only values above 0 turn on the plan banner.
     */
    protected int planId, appId;
    protected String parentChildId;
    /**
     * Handed to each fragment as BUNDLE_HIDE_BUTTONS in buildView.
     */
    protected boolean hideActionButtons = false;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that it applies to the
        // views they inflate.
        setTheme(R.style.AppThemeWithoutShadow);
        super.onCreate(savedInstanceState);
        super.init();
        setContentView(R.layout.activity_stats_tab_container);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            planId = extras.getInt(Constants.BUNDLE_PLAN_ID);
        }
        getMyActionBar().setDisplayHomeAsUpEnabled(true);
        getMyActionBar().setElevation(0);
        buildView();
        initInapp(false);
    }

    private void buildView() {
        viewPager =  findViewById(R.id.ViewPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // All three fragments receive the same plan id and hide-buttons values.
        Bundle args = new Bundle();
        args.putInt(Constants.BUNDLE_PLAN_ID, planId);
        args.putBoolean(Constants.BUNDLE_HIDE_BUTTONS, hideActionButtons);

        StatsSummaryFragment statsSummaryFragment = new StatsSummaryFragment();
        statsSummaryFragment.setArguments(args);
        StatsTopicsFragment statsTopicsFragment = new StatsTopicsFragment();
        statsTopicsFragment.setArguments(args);
        StatsQuestionSetsFragment questionSetsFragment = new StatsQuestionSetsFragment();
        questionSetsFragment.setArguments(args);
        // After a recreation the pager shows the fragments that the manager restored, not the new
        // ones, so the listener and the scroll below go to those.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof StatsSummaryFragment) statsSummaryFragment = (StatsSummaryFragment) f;
            if (f instanceof StatsQuestionSetsFragment) questionSetsFragment = (StatsQuestionSetsFragment) f;
        }
        // The anonymous listener can capture only an effectively final variable, and
        // questionSetsFragment may be reassigned in the loop above, so a final copy is taken.
        final StatsQuestionSetsFragment statsQuestionSetsFragment = questionSetsFragment;

        statsSummaryFragment.setOnUserActionListener(new StatsSummaryFragment.OnUserActionListener() {
            public void onQuestionSetSelected(String qsCode) {
                // Index 2 is the question-sets tab because of the order in which the fragments are
                // added to the adapter below.
                viewPager.setCurrentItem(2);
                statsQuestionSetsFragment.scrollToQSCode(qsCode);
            }
        });

        // The order of these three calls sets the tab indices that setCurrentItem(2) and the
        // getTabAt calls depend on.
        adapter.addFragment(statsSummaryFragment, getString(R.string.t_tab_title_summary));
        adapter.addFragment(statsTopicsFragment, getString(R.string.t_tab_title_topics_classes));
        adapter.addFragment(statsQuestionSetsFragment, getString(R.string.t_tab_title_question_sets));
        viewPager.setAdapter(adapter);
        tabLayout =  findViewById(R.id.Tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The tabs exist only after setupWithViewPager creates them from the adapter, so the icons
        // are set after that call, by index in add order.
        tabLayout.getTabAt(0).setIcon(R.drawable.baseline_functions_white_36);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_test_categories_36dp);
        tabLayout.getTabAt(2).setIcon(R.drawable.baseline_format_list_bulleted_white_36);

        if (planId > 0) {
            TextView tvShowingForTestPlan = findViewById(R.id.TextViewShowingForTestPlan);
            tvShowingForTestPlan.setTypeface(AppLib.typefaceBold);
            tvShowingForTestPlan.setVisibility(View.VISIBLE);
            // The plan is loaded by id only to show its name; a null name is shown as an empty
            // string.
            TestPlan testPlan = new TestPlan();
            testPlan.load(planId);
            tvShowingForTestPlan.setText(String.format(getString(R.string.t_showing_for_test_plan), testPlan.getName()!=null ? testPlan.getName():""));
        }
    }

    public AbstractStatManager getStatManager() {
        // Returns a new manager on every call, so each loadData in the fragments starts from a
        // fresh instance for the current planId.
        return new StatManager(planId);
    }
}
