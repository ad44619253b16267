/*
 * Fills a statistics summary screen with five sections: overall totals with a grade image, a list
 * of question sets, the most recent question set with a coverage ring, last-week activity with a
 * line chart, and study plan counts. onCreateView inflates the layout and binds the widgets in
 * initView. loadData then pulls all five data sets from the host activity's stat manager, and each
 * build method fills its own section from those fields. Taps on a question set row or on the
 * last-topic button go out through OnUserActionListener. Opening the study plans screen sets
 * doRefresh, so the next onResume reloads and rebuilds every section once.
 */
package com.zalladex.grammarlib.activity.stats;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eralp.circleprogressview.CircleProgressView;
import com.github.mikephil.charting.charts.LineChart;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.common.ChartHelper;
import com.zalladex.grammarlib.activity.testplan.TestPlanActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.enums.EnumTestPlanStatus;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.model.AbstractStatManager;
import com.zalladex.grammarlib.model.Stat;
import com.zalladex.grammarlib.model.StatTest;
import com.zalladex.grammarlib.model.TestPlan;

import java.text.DateFormat;
import java.util.List;

public class StatsSummaryFragment extends Fragment {
    private long mLastClickTime = 0;
    private View view;
    private TextView tvAllTestCountVal, tvQuestionCountVal, tvErrorCountVal, tvLastSubTopicName,
            tvDateLastTest, tvLastQuestionCount, tvLastErrorCount,
            tvLVTestCountVal,tvStudyPlansOpen,tvStudyPlansClosed,tvStudyPlansNextTest,
            tvLVQuestionCountVal,tvLVErrorCountVal;
    private Button bOpenStudyPlans, bShowLastTopicDetail;
    private CircleProgressView circleProgressViewLastTopic;
    private LineChart chartView;
    private ImageView iGrade, iLastGrade, iLVGrade;
    private ListView questionSetsOverviewList;
    /**
     * Turns an error count and a question count into a Grade; every section uses the Grade only
     * for its image resource.
     */
    private GradingSystem gradingSystem = GradeManager.getGradingSystem();

    /**
     * Only the entry at index 0 is read, by buildLastQuestionSetView.
     */
    private List<StatTest> lastQuestionSetData;
    /**
     * Only the entry at index 0 is read; a null or empty list leaves the last-week section as the
     * layout defines it.
     */
    private List<StatTest> lastWeekActivityData;
    private  List<StatTest> questionSetsData;
    private List<TestPlan> testPlansData;
    /**
     * Short date style in LangManager's original locale; used for the last-test date and the
     * next-test date.
     */
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, LangManager.getOriginalLocale());
    /**
     * Set to true only when the study plans screen is opened; onResume clears it before reloading,
     * so one return causes exactly one rebuild.
     */
    private boolean doRefresh = false;

    protected int planId;
    protected Stat statistics;
    /**
     * When true, buildStudyPlanSummary hides the whole study-plan container instead of filling it.
     */
    protected boolean hideActionButtons = false;
    /**
     * May be null; every call site checks for null before calling it.
     */
    private OnUserActionListener onUserActionListener;
    private RelativeLayout contTestPlans;

    /**
     * The host supplies this to receive the code of a question set the user picked, either from
     * the list or from the last-topic button.
     */
    public interface OnUserActionListener {
        void onQuestionSetSelected(String qsCode);
    }

    public void setOnUserActionListener(OnUserActionListener onUserActionListener) {
        this.onUserActionListener = onUserActionListener;
    }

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
        // Inflated with attachToRoot false because the fragment machinery adds the returned view
        // to the container itself.
        view = inflater.inflate(R.layout.activity_stats_summary_fragment, viewGroup, false);
        // initView must run before the build methods, because they write into the widget fields it
        // assigns. loadData must also run before them, because they read the lists it fills.
        initView();
        loadData();
        buildSummaryView();
        buildLastWeekActivity();
        buildLastQuestionSetView();
        buildStudyPlanSummary();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume after creation doRefresh is still false, so the data loaded in
        // onCreateView is not loaded a second time.
        if (doRefresh) {
            doRefresh = false;
            loadData();
            buildSummaryView();
            buildLastWeekActivity();
            buildLastQuestionSetView();
            buildStudyPlanSummary();
        }
    }

    protected void initView() {
        TextView tv = view.findViewById(R.id.TextViewStatsHeaderOverall);
        tv.setTypeface(AppLib.typefaceNormal);

        tv = view.findViewById(R.id.TextViewStatsTestCount);
        tv.setTypeface(AppLib.typefaceLite);
        tvAllTestCountVal = view.findViewById(R.id.TextViewStatsTestCountVal);
        tvAllTestCountVal.setTypeface(AppLib.typefaceNormal);

        tv = view.findViewById(R.id.TextViewStatsQuestionCount);
        tv.setTypeface(AppLib.typefaceLite);
        tvQuestionCountVal = view.findViewById(R.id.TextViewStatsQuestionCountVal);
        tvQuestionCountVal.setTypeface(AppLib.typefaceNormal);

        tv = view.findViewById(R.id.TextViewStatsQuestionErrors);
        tv.setTypeface(AppLib.typefaceLite);
        tvErrorCountVal = view.findViewById(R.id.TextViewStatsQuestionErrorsVal);
        tvErrorCountVal.setTypeface(AppLib.typefaceNormal);

        tv = view.findViewById(R.id.TextViewStatsAvgGrade);
        tv.setTypeface(AppLib.typefaceLite);
        this.iGrade = view.findViewById(R.id.ImageViewGrade);

        tv = view.findViewById(R.id.TextViewStatsLatestQuestionSets);
        tv.setTypeface(AppLib.typefaceNormal);

        questionSetsOverviewList = view.findViewById(R.id.ListViewQuestionSets);
        // The list sits inside a scrolling parent. On ACTION_DOWN the parent is told not to
        // intercept, so vertical drags scroll the list rather than the page, and on ACTION_UP
        // interception is allowed again.
        questionSetsOverviewList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle ListView touch events.
                v.onTouchEvent(event);
                return true;
            }
        });
        questionSetsOverviewList.setClickable(true);
        questionSetsOverviewList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> a,View v,int position,long id){

                        // The cast relies on the adapter holding StatTest items, which
                        // buildSummaryView ensures by giving it questionSetsData.
                        StatTest qsTest = (StatTest)questionSetsOverviewList.getAdapter().getItem(position);
                        if(onUserActionListener!=null) onUserActionListener.onQuestionSetSelected(qsTest.getCode());
                    }
                });

        // LAST QUESTION SET
        tv = view.findViewById(R.id.TextViewStatsHeaderLastTopic);
        tv.setTypeface(AppLib.typefaceNormal);

        tv = view.findViewById(R.id.TextViewTestLastDateLastTest);
        tv.setTypeface(AppLib.typefaceLite);
        tv = view.findViewById(R.id.TextViewTestLastAvgGrade);
        tv.setTypeface(AppLib.typefaceLite);
        tv = view.findViewById(R.id.TextViewTestLastQuestionCount);
        tv.setTypeface(AppLib.typefaceLite);
        tv = view.findViewById(R.id.TextViewTestLastErrorCount);
        tv.setTypeface(AppLib.typefaceLite);
        tv = view.findViewById(R.id.TextViewStatsTotalUniqueQuestionsCompleted);
        tv.setTypeface(AppLib.typefaceLite);
        tvLastSubTopicName = view.findViewById(R.id.TextViewStatsLastSubtopicNameVal);
        tvLastSubTopicName.setTypeface(AppLib.typefaceNormal);
        tvDateLastTest = view.findViewById(R.id.TextViewTestLastDateLastTestVal);
        tvDateLastTest.setTypeface(AppLib.typefaceNormal);
        tvLastQuestionCount = view.findViewById(R.id.TextViewTestLastQuestionCountVal);
        tvLastQuestionCount.setTypeface(AppLib.typefaceNormal);
        tvLastErrorCount = view.findViewById(R.id.TextViewTestLastErrorCountVal);
        tvLastErrorCount.setTypeface(AppLib.typefaceNormal);
        circleProgressViewLastTopic = view.findViewById(R.id.CircleProgressBarLastTopic);
        this.iLastGrade = view.findViewById(R.id.ImageViewLastGrade);

        // STUDY PLANS
        tv = view.findViewById(R.id.TextViewStatsTestPlans);
        tv.setTypeface(AppLib.typefaceNormal);
        tv = view.findViewById(R.id.TextViewTestPlansOpen);
        tv.setTypeface(AppLib.typefaceLite);
        tv = view.findViewById(R.id.TextViewTestPlansClosed);
        tv.setTypeface(AppLib.typefaceLite);
        tv = view.findViewById(R.id.TextViewTestNextTest);
        tv.setTypeface(AppLib.typefaceLite);
        tvStudyPlansOpen = view.findViewById(R.id.TextViewTestPlansOpenVal);
        tvStudyPlansOpen.setTypeface(AppLib.typefaceNormal);
        tvStudyPlansClosed = view.findViewById(R.id.TextViewTestPlansClosedVal);
        tvStudyPlansClosed.setTypeface(AppLib.typefaceNormal);
        tvStudyPlansNextTest = view.findViewById(R.id.TextViewTestNextTestVal);
        tvStudyPlansNextTest.setTypeface(AppLib.typefaceNormal);

        // LAST WEEK ACTIVITY
        tv = view.findViewById(R.id.TextViewStatsLastWeekActivity);
        tv.setTypeface(AppLib.typefaceNormal);

        tv = view.findViewById(R.id.TextViewStatsTestCountLV);
        tv.setTypeface(AppLib.typefaceLite);
        tv = view.findViewById(R.id.TextViewStatsQuestionCountLV);
        tv.setTypeface(AppLib.typefaceLite);
        tv = view.findViewById(R.id.TextViewStatsQuestionErrorsLV);
        tv.setTypeface(AppLib.typefaceLite);
        tv = view.findViewById(R.id.TextViewStatsAvgGradeLV);
        tv.setTypeface(AppLib.typefaceLite);
        tvLVTestCountVal = view.findViewById(R.id.TextViewStatsTestCountLVVal);
        tvLVTestCountVal.setTypeface(AppLib.typefaceNormal);
        tvLVQuestionCountVal = view.findViewById(R.id.TextViewStatsQuestionCountLVVal);
        tvLVQuestionCountVal.setTypeface(AppLib.typefaceNormal);
        tvLVErrorCountVal = view.findViewById(R.id.TextViewStatsQuestionErrorsLVVal);
        tvLVErrorCountVal.setTypeface(AppLib.typefaceNormal);
        this.iLVGrade = view.findViewById(R.id.ImageViewGradeLV);
        chartView = view.findViewById(R.id.Chart);

        // COMMON

        bOpenStudyPlans = view.findViewById(R.id.ButtonOpenPlans);
        bOpenStudyPlans.setTypeface(AppLib.typefaceBold);
        bShowLastTopicDetail = view.findViewById(R.id.ButtonShowLastTopicDetail);
        bShowLastTopicDetail.setTypeface(AppLib.typefaceBold);
        contTestPlans = view.findViewById(R.id.ContTestPlans);
    }

    /**
     * Fills the overall totals from statistics. A grade is computed only when at least one
     * question was answered; for example, 3 errors out of 20 questions calls getGrade(3, 20). With
     * zero questions the grade image keeps its layout default.
     */
    private void buildSummaryView() {
        tvAllTestCountVal.setText(String.valueOf(statistics.getTestCount()));
        tvQuestionCountVal.setText(String.valueOf(statistics.getTotalQuestionCount()));
        tvErrorCountVal.setText(String.valueOf(statistics.getTotalQuestionErrors()));
        if (statistics.getTotalQuestionCount() > 0) {
            Grade grade = gradingSystem.getGrade(statistics.getTotalQuestionErrors(), statistics.getTotalQuestionCount());
            iGrade.setImageResource(grade.getImgResource(0));
        }

        // A new adapter is built on every call, so a rebuild after onResume shows the freshly
        // loaded questionSetsData.
        QuestionSetsOverviewAdapter adapter = new QuestionSetsOverviewAdapter(getContext(),
                R.layout.activity_stats_question_set_item, questionSetsData);
        questionSetsOverviewList.setAdapter(adapter);
        questionSetsOverviewList.setClickable(true);
    }

    private void buildLastQuestionSetView() {

        // With no recent question set the section keeps its layout defaults and the detail button
        // gets no click listener.
        if (lastQuestionSetData!=null && lastQuestionSetData.size() >= 1) {
            final StatTest statTest = lastQuestionSetData.get(0);
            // A result whose question set is null still shows, under the generic unknown-category
            // label.
            if (statTest.getQuestionSet() != null) tvLastSubTopicName.setText(statTest.getQuestionSet().getName());
            else tvLastSubTopicName.setText(getString(R.string.question_category_unknown));

            tvDateLastTest.setText(dateFormat.format(statTest.getDateLastTest()));

            Grade grade = gradingSystem.getGrade(statTest.getErrors(), statTest.getQuestionCount());
            iLastGrade.setImageResource(grade.getImgResource(0));
            tvLastQuestionCount.setText(String.valueOf(statTest.getQuestionCount()));
            tvLastErrorCount.setText(String.valueOf(statTest.getErrors()));

            if (statTest.getQuestionSet() != null) {
                // The percentage is multiplied before it is divided so that integer division does
                // not drop to 0. For example, 15 unique questions answered out of a set of 40
                // gives 1500 / 40 = 37.
                int progressPct = statTest.getUniqueQuestionCount() * 100 / statTest.getQuestionSet().getQuestionCount();
                circleProgressViewLastTopic.setTextEnabled(true);
                circleProgressViewLastTopic.setInterpolator(new AccelerateDecelerateInterpolator());
                // The ring animates up to progressPct over 2000 ms.
                circleProgressViewLastTopic.setProgressWithAnimation(progressPct, 2000);
            }
            // statTest is final so that the anonymous listener can capture it and pass its code on
            // a tap.
            bShowLastTopicDetail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (onUserActionListener != null)
                        onUserActionListener.onQuestionSetSelected(statTest.getCode());
                }
            });
        }
    }

    /**
     * Counts finished plans as closed and active plans as open, and shows a date taken from the
     * active plans. Plans with any other status are counted in neither.
     */
    private void buildStudyPlanSummary() {
        if (hideActionButtons) {
            // Returning early also means the open-plans button never gets a click listener.
            contTestPlans.setVisibility(View.GONE);
            return;
        }

        if (testPlansData != null && testPlansData.size() >= 1) {
            int countOpenPlans = 0, countClosedPlans = 0;
            // 0 means "no active plan seen". If it is still 0 after the loop, the next-test field
            // is left untouched.
            long dateNextTest = 0l;

            for (TestPlan testPlan : testPlansData) {
                if (testPlan.getStatus() == EnumTestPlanStatus.FINISHED) countClosedPlans++;
                else if (testPlan.getStatus() == EnumTestPlanStatus.ACTIVE) {
                    countOpenPlans++;
                    // The latest start date of the active plans, in milliseconds.
                    if (testPlan.getDateStartMilis() > dateNextTest) dateNextTest = testPlan.getDateStartMilis();
                }
            }

            tvStudyPlansOpen.setText(String.valueOf(countOpenPlans));
            tvStudyPlansClosed.setText(String.valueOf(countClosedPlans));
            // DateFormat.format accepts a Number and reads it as epoch milliseconds.
            if (dateNextTest > 0l) tvStudyPlansNextTest.setText(dateFormat.format(dateNextTest));

            bOpenStudyPlans.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The flag is set before the plans screen starts, so that onResume rebuilds
                    // this fragment with the updated plans on return.
                    doRefresh = true;
                    Intent intent = new Intent(getActivity(), TestPlanActivity.class);
                    ((BaseActivity) getActivity()).startActivityWithAnim(intent);
                }
            });
        }
    }

    /**
     * Uses only the first last-week entry. The counts are always written, but the grade and the
     * chart are drawn only when the entry has at least one test, which avoids grading an empty
     * week.
     */
    private void buildLastWeekActivity() {
        if (lastWeekActivityData == null ||
                lastWeekActivityData.size() < 1) return;

        StatTest statTest = lastWeekActivityData.get(0);

        this.tvLVTestCountVal.setText(String.valueOf(statTest.getCount()));
        this.tvLVQuestionCountVal.setText(String.valueOf(statTest.getQuestionCount()));
        this.tvLVErrorCountVal.setText(String.valueOf(statTest.getErrors()));
        if (statTest.getCount() > 0) {
            Grade grade = gradingSystem.getGrade(statTest.getErrors(), statTest.getQuestionCount());
            iLVGrade.setImageResource(grade.getImgResource(0));
            ChartHelper.drawSimpleLineChart(chartView, statTest);
        }
    }

    protected void loadData() {
        // The host must be a StatsTabsContainerActivity, or this cast fails. Each call gets its
        // own manager scoped to the host's plan id.
        AbstractStatManager statManager = ((StatsTabsContainerActivity) getActivity()).getStatManager();
        statistics = statManager.loadSummary();
        questionSetsData = statManager.loadQuestionSetsWithoutUserTests();
        lastQuestionSetData = statManager.loadLastQuestionSet();
        testPlansData = statManager.loadTestPlans();
        lastWeekActivityData = statManager.loadLastWeekActivity();
    }
}
