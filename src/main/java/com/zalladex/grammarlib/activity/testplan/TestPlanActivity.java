/*
 * Hosts a two-tab pager: a list of the user's test plans and a view of today's tests. On every
 * resume it reloads the plans from TestPlanDAO and then rebuilds the pager, so both fragments read
 * fresh data through getTestPlans(). It restores the tab the user last had open, which testDetail
 * saves before leaving. Fragments share per-tab refresh flags held here. Opening a plan test
 * either shows its stored result or builds a 20-question exam from the test's question-set code
 * and starts TestActivity, asking first in a dialog when the start-date check returns a positive
 * value.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.common.ViewPagerAdapter;
import com.zalladex.grammarlib.activity.results.ResultsDetailActivity;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.enums.EnumTestPlanStatus;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.db.TestPlanDAO;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestFactory;
import com.zalladex.grammarlib.model.TestPlan;
import com.zalladex.grammarlib.model.TestPlanTest;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class TestPlanActivity extends BaseActivity {

    /**
     * FRAGMENT_COUNT sizes refreshFragments and must equal the number of fragments added in
     * buildView. QUESTION_COUNT is the question count passed to createTest for every launched
     * test.
     */
    private static final int FRAGMENT_COUNT = 2;
    private static final int QUESTION_COUNT = 20;
    private List<TestPlan> testPlans;
    /**
     * Tab index to show when the pager is rebuilt. It comes from the launching intent, from
     * testDetail before leaving, or from setLastOpenPageIdx.
     */
    private int lastOpenPageIdx = 0;
    private int planId = 0;
    /**
     * One flag per tab, indexed by pager position (0 or 1), that fragments set and clear to track
     * whether they need to reload.
     */
    private boolean[] refreshFragments;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the window and
        // layout pick it up.
        setTheme(R.style.AppThemeWithoutShadow);

        super.onCreate(savedInstanceState);
        super.init();
        setContentView(R.layout.activity_testplan);

        Bundle b = getIntent().getExtras();

        if (b != null) {
            lastOpenPageIdx = b.getInt(Constants.BUNDLE_POSITION_ID);
        }

        getMyActionBar().setDisplayHomeAsUpEnabled(true);
        getMyActionBar().setElevation(0.0f);

        // The array exists only from here on, so the flag methods need onCreate to have run first.
        // All flags start false.
        refreshFragments = new boolean[FRAGMENT_COUNT];
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadData must run before buildView, because the new fragments read testPlans through
        // getTestPlans().
        loadData();
        buildView();
    }

    private void buildView() {


        viewPager = findViewById(R.id.ViewPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Adding order fixes the tab indices: 0 is the plan list and 1 is today's tests. The
        // icons, refresh flags and lastOpenPageIdx all rely on these indices.
        adapter.addFragment(new TestPlanFragmentPlanList(), getString(R.string.t_testplan_tab_plan_list) );
        adapter.addFragment(new TestPlanFragmentTodayView(), getString(R.string.t_testplan_tab_today_tests));
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(lastOpenPageIdx);

        tabLayout = findViewById(R.id.Tabs);
        tabLayout.setupWithViewPager(viewPager);

        // getTabAt(0) and getTabAt(1) are non-null only because exactly two fragments were added
        // above.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        tab.setIcon(R.drawable.ic_study_plan_36dp);
        tab = tabLayout.getTabAt(1);
        tab.setIcon(R.drawable.ic_today_tests_36dp);
    }

    /**
     * Returns the list from the most recent loadData. It is still null before the first onResume.
     */
    public List<TestPlan> getTestPlans() {
        return testPlans;
    }

    public void loadData() {

        TestPlanDAO tpDAO = new TestPlanDAO();
        // When the preference to hide completed plans is on, only plans with the ACTIVE status
        // value are loaded. Otherwise null is passed as the status filter.
        testPlans = tpDAO.loadAll(
                PrefManager.getInstance().isHideCompletedPlansEnabled() ?
                EnumTestPlanStatus.ACTIVE.value() :
                null
        );

        tpDAO.setCompletedIfAllTestsFinished();

    }

    /**
     * idx must be 0 or 1, the pager positions. Any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setFlagRefreshFragment(int idx){
        this.refreshFragments[idx] = true;
    }

    public void unsetFlagRefreshFragment(int idx){
        this.refreshFragments[idx] = false;
    }

    public boolean getFlagRefreshFragment(int idx){
        return this.refreshFragments[idx];
    }

    public void testDetail (TestPlanTest t){
        // Saves the current tab so the onResume rebuild after returning reopens it.
        lastOpenPageIdx = viewPager.getCurrentItem();
        // A positive test id opens ResultsDetailActivity for that id. Otherwise the value from
        // Helper.isDateToday decides whether the test starts at once or after confirmation.
        if(t.getTestId() > 0){
            Intent intent = new Intent(this, ResultsDetailActivity.class);
            intent.putExtra(Constants.BUNDLE_TEST_ID, t.getTestId());
            startActivityWithAnim(intent);
        } else {
            int dateToday = Helper.isDateToday(t.getDateStartMilis());
            // Zero or negative launches directly. A positive value shows the confirmation dialog
            // with the start date, for example a start millis value converted by new Date.
            if(dateToday<=0){
                launchTest(t);
            } else if(dateToday>0){
                Date date = new Date(t.getDateStartMilis());
                launchTestDialog(t, dateToday, date);
            }

        }
    }

    private void launchTest(TestPlanTest t){
        TestFactory factory = new TestFactory(EnumTestType.EXAM);

        QuestionSet questionSet = ContentLoader.loadQuestionSetFromCode(t.getCode());
        if(questionSet==null){
            ToastHandler.showToast(this, getString(R.string.not_found), Toast.LENGTH_SHORT);
            return;
        }

        // The test draws from exactly one question set: the plan test's own code.
        List<String> selectedQuestionSets = Arrays.asList(
                t.getCode()
        );
        Test test = null;
        try {
            // Builds an EXAM-type test named after the plan test, using the set's category, the
            // single code and QUESTION_COUNT questions. The 0 and the three false arguments are
            // passed as they stand.
            test = factory.createTest(
                    t.getTestName(),
                    questionSet.getCategoryId(),
                    0,
                    selectedQuestionSets,
                    QUESTION_COUNT,
                    false,
                    false,
                    false
            );
        } catch (IOException e) {
            // A load failure is only recorded. The method returns silently with no message to the
            // user.
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }
        if(test==null){
            // A null test is reported with the code list, e.g. one code such as "X" gives a
            // message ending in "codes:" plus Helper's rendering of ["X"].
            Exception e = new Exception("TestPlanTest exception - NO TEST AVAILABLE, codes:"+Helper.getListAsString(selectedQuestionSets));
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }

        // Links the created test to this plan test, so its outcome can be tied back to the plan.
        test.setTestPlanTestId(t.getId());
        Intent intent = new Intent(this, TestActivity.class);
        intent.putExtra(Constants.BUNDLE_OBJ_TEST, test);
        // Class.toString() yields "class " followed by the full class name, not just the simple
        // name.
        intent.putExtra("class", TestPlanActivity.class.toString());
        // With NO_HISTORY, TestActivity is not kept in the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityWithAnim(intent);
    }

    private void launchTestDialog(TestPlanTest t, int dateToday, Date date){
        final DateFormat dateFormat = DateFormat.getDateInstance(
                DateFormat.SHORT,
                LangManager.getOriginalLocale()
        );

        // The formatted date is wrapped in <b> tags inside the message, which Html.fromHtml
        // renders as bold below.
        String msgTmpl = getString(R.string.dialog_testplan_test_scheduled_launch_now, "<b>"+dateFormat.format(date)+"</b>");


        AlertDialog.Builder dialog = Helper.getAlertDialogBuider(this);

        dialog.setMessage(Html.fromHtml(msgTmpl));

        dialog.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Launching reuses the same path as an immediate start, including its not-found
                // toast and error recording.
                launchTest(t);

                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create();
        dialog.show();
    }

    public void setLastOpenPageIdx(int lastOpenPageIdx) {
        this.lastOpenPageIdx = lastOpenPageIdx;
    }
}
