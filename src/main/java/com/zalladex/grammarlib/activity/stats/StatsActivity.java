/*
 * Shows a plan's statistics screen: a header with overall totals and grade, then one stacked card
 * per test category with counts, a grade, a progress circle, a grade-history line chart and a
 * launch button. onCreate reads the plan id and binds the header views, and every onResume reloads
 * statistics through StatManager and rebuilds the cards, so returning to the screen shows fresh
 * numbers. buildView reads the shared statistics field, so it must run after loadData.
 * buildTestView fills viewStatItem by index and anchors each card below the previous card's id.
 * addChart picks this category's individual tests out of the same statistics object. Launch clicks
 * are debounced and open test selection for the group stored in the button's tag.
 */
package com.zalladex.grammarlib.activity.stats;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.eralp.circleprogressview.CircleProgressView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.MPPointF;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.test.TestSelectActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.StatManager;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSetGroup;
import com.zalladex.grammarlib.model.Stat;
import com.zalladex.grammarlib.model.StatTest;
import com.zalladex.grammarlib.model.TestClass;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StatsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Uptime in milliseconds of the last accepted click, from SystemClock.elapsedRealtime; onClick
     * drops clicks that come less than 500 ms after it.
     */
    private long mLastClickTime 			= 0;
    protected int planId;
    /**
     * Null until the first onResume calls loadData, and replaced on every resume; buildView,
     * buildTestView and addChart all read it.
     */
    protected Stat statistics;
    /**
     * When true, each card's launch button is set to GONE in buildTestView.
     */
    protected boolean hideActionButtons 	= false;
    /**
     * Fetched once when the activity is constructed and used for the header grade, each card's
     * grade and each chart point.
     */
    private GradingSystem gradingSystem 	= GradeManager.getGradingSystem();
    private TextView tvAllTestCountVal, tvQuestionCountVal, tvErrorCountVal;
    private RelativeLayout rlContStats;
    /**
     * One inflated card per entry of getTestStats, indexed like that list; reallocated on each
     * buildView.
     */
    private RelativeLayout[] viewStatItem;
    private ImageView iGrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        setContentView(R.layout.activity_stats);
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras planId stays 0, and loadData still builds a StatManager with it.
            this.planId = bundle.getInt(Constants.BUNDLE_PLAN_ID);
        }
        getMyActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reload before rebuilding so the cards reflect tests finished while another screen was on
        // top.
        loadData();
        buildView();
    }

    protected void initView(){
        ((TextView)findViewById(R.id.TextViewStatsHeaderOverall)).setTypeface(AppLib.typefaceNormal);
        ((TextView)findViewById(R.id.TextViewStatsTestCount)).setTypeface(AppLib.typefaceLite);
        tvAllTestCountVal 	= findViewById(R.id.TextViewStatsTestCountVal); tvAllTestCountVal.setTypeface(AppLib.typefaceNormal);
        ((TextView)findViewById(R.id.TextViewStatsQuestionCount)).setTypeface(AppLib.typefaceLite);
        tvQuestionCountVal 	= findViewById(R.id.TextViewStatsQuestionCountVal); tvQuestionCountVal.setTypeface(AppLib.typefaceNormal);
        ((TextView)findViewById(R.id.TextViewStatsQuestionErrors)).setTypeface(AppLib.typefaceLite);
        tvErrorCountVal 	= findViewById(R.id.TextViewStatsQuestionErrorsVal); tvErrorCountVal.setTypeface(AppLib.typefaceNormal);
        ((TextView)findViewById(R.id.TextViewStatsAvgGrade)).setTypeface(AppLib.typefaceLite);
        iGrade 				= findViewById(R.id.ImageViewGrade);
        rlContStats 		= findViewById(R.id.ContStatItem);
    }

    private void buildView(){
        // header
        tvAllTestCountVal.setText(String.valueOf(statistics.getTestCount()));
        tvQuestionCountVal.setText(String.valueOf(statistics.getTotalQuestionCount()));
        tvErrorCountVal.setText(String.valueOf(statistics.getTotalQuestionErrors()));
        // With zero questions no grade is computed, and the image keeps whatever it already shows.
        if(statistics.getTotalQuestionCount()>0) {
            Grade grade = gradingSystem.getGrade(statistics.getTotalQuestionErrors(), statistics.getTotalQuestionCount());
            iGrade.setImageResource(grade.getImgResource(0));
        }

        // tests
        viewStatItem = new RelativeLayout[statistics.getTestStats().size()];
        // Without clearing, each resume would append a second set of cards under the old ones.
        rlContStats.removeAllViews();
        View statItemView;
        // 0 means "no anchor": the first card gets no BELOW rule and sits at the top of the
        // container.
        int refViewId = 0;
        for(int i =0; i<statistics.getTestStats().size(); i++) {
            statItemView = buildTestView(statistics.getTestStats().get(i), refViewId, i);
            rlContStats.addView(statItemView);
            // The next card is laid out BELOW this id, giving a vertical stack inside the
            // RelativeLayout.
            refViewId = statItemView.getId();
        }
    }

    private View buildTestView(StatTest test, int refView, int idx){
        // Inflated with a null parent, so the layout params from the XML root are not applied and
        // are set explicitly below.
        viewStatItem[idx] 			= (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_stats_item, null);
        // Ids start at 1 because 0 is reserved for "no anchor"; e.g. card 0 gets id 1, and card 1
        // is placed below id 1.
        viewStatItem[idx].setId(idx + 1);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so this is a 10 px gap under each card regardless of screen
        // density.
        lp.setMargins(0,0,0,10);

        if(refView>0)
            lp.addRule(RelativeLayout.BELOW, refView);
        viewStatItem[idx].setLayoutParams(lp);

        TextView tvTestName 						= viewStatItem[idx].findViewById(R.id.TextViewTestName);					tvTestName.setTypeface(AppLib.typefaceNormal);
        ((TextView)viewStatItem[idx].findViewById(R.id.TextViewTestCount)).setTypeface(AppLib.typefaceLite);
        TextView tvTestCount 						= viewStatItem[idx].findViewById(R.id.TextViewTestCountVal); 				tvTestCount.setTypeface(AppLib.typefaceNormal);
        ((TextView)viewStatItem[idx].findViewById(R.id.TextViewTestQuestionCount)).setTypeface(AppLib.typefaceLite);
        TextView tvTestQuestions 					= viewStatItem[idx].findViewById(R.id.TextViewTestQuestionCountVal); 		tvTestQuestions.setTypeface(AppLib.typefaceNormal);
        ((TextView)viewStatItem[idx].findViewById(R.id.TextViewTestErrorCount)).setTypeface(AppLib.typefaceLite);
        TextView tvTestErrors 						= viewStatItem[idx].findViewById(R.id.TextViewTestErrorCountVal); 			tvTestErrors.setTypeface(AppLib.typefaceNormal);
        ((TextView)viewStatItem[idx].findViewById(R.id.TextViewTestAvgGrade)).setTypeface(AppLib.typefaceLite);
        ImageView iTestGrade 						= viewStatItem[idx].findViewById(R.id.ImageViewGrade);
        Grade grad = gradingSystem.getGrade(test.getErrors(), test.getQuestionCount());

        tvTestCount.		setText(String.valueOf(test.getCount()));
        tvTestQuestions.	setText(String.valueOf(test.getQuestionCount()));
        tvTestErrors.		setText(String.valueOf(test.getErrors()));
        // Same rule as the header: without questions no grade image is set.
        if(test.getQuestionCount()>0)
            iTestGrade.setImageResource(gradingSystem.getGrade(test.getErrors(), test.getQuestionCount()).getImgResource(0));

        // The chart shows only the tests whose category id and type match this card.
        addChart(viewStatItem[idx], test.getCategoryId(), test.getCategoryIdType());

        // graph displaying-specific
        TextView tvTotalUniqueQuestionsCompleted 	= viewStatItem[idx].findViewById(R.id.TextViewStatsTotalUniqueQuestionsCompleted); 	tvTotalUniqueQuestionsCompleted.setTypeface(AppLib.typefaceLite);
        CircleProgressView graphProgress 			= viewStatItem[idx].findViewById(R.id.circle_progress_view);
        TextView btnLaunchTest 						= viewStatItem[idx].findViewById(R.id.TextViewNavigLaunchTest);

        // GONE removes the button from the layout, unlike the INVISIBLE used below for unknown
        // categories, which keeps its space.
        if(hideActionButtons)
            btnLaunchTest.setVisibility(View.GONE);

        // No group means the category could not be resolved: the card shows a placeholder name,
        // hides progress and launch, and registers no click listener.
        if(test.getQuestionSetGroup() == null) {
            btnLaunchTest.setVisibility(View.INVISIBLE);
            graphProgress.setVisibility(View.INVISIBLE);
            tvTotalUniqueQuestionsCompleted.setVisibility(View.INVISIBLE);
            tvTestName.setText(getString(R.string.question_category_unknown));
        } else {
            tvTestName.setText(test.getQuestionSetGroup().getName());
            if(test.getQuestionSetGroup().getQuestionCount()>0) {
                // Integer percentage, truncated; e.g. 7 unique questions out of 20 gives 700 / 20
                // = 35.
                int progress = 100 * test.getUniqueQuestionCount() / test.getQuestionSetGroup().getQuestionCount();
                graphProgress.setTextEnabled(true);
                graphProgress.setInterpolator(new AccelerateDecelerateInterpolator());
                // Animates from the current value to the percentage over 2000 ms.
                graphProgress.setProgressWithAnimation(progress, 2000);
            }
            btnLaunchTest.setTypeface(AppLib.typefaceBold);
            // onClick reads the group back from this tag.
            btnLaunchTest.setTag(test.getQuestionSetGroup());
            btnLaunchTest.setOnClickListener(this);
        }

        return viewStatItem[idx];
    }

    @Override
    public void onClick(View view) {
        // Debounce: two taps within 500 ms would otherwise start two activities.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
            return;
        }
        mLastClickTime 		= SystemClock.elapsedRealtime();
        // Every card's button shares this layout id, so the tag, not the id, identifies which
        // group was tapped.
        if(view.getId() == R.id.TextViewNavigLaunchTest){
            // The tag was set in buildTestView. Only buttons with a non-null group get this
            // listener, so questionSetGroup is not null here.
            final QuestionSetGroup questionSetGroup 	= (QuestionSetGroup) view.getTag();
            // category type 1 is a test class whose question sets are loaded lazily
            if( questionSetGroup.getCategoryIdType() == 1 )
                ((TestClass) questionSetGroup).loadQuestionSetsFromCodes();
            Intent intent 				= new Intent(this, TestSelectActivity.class);
            // The group travels as an intent extra, so TestSelectActivity receives it through the
            // extra, not as the same in-memory object.
            intent.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, questionSetGroup);
            startActivityWithAnim(intent);
        }
    }

    private void addChart(View itemView, int categoryId, int categoryIdType){
        // Short date style in the locale returned by LangManager.getOriginalLocale, used for
        // x-axis labels.
        final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, LangManager.getOriginalLocale());
        final ArrayList<String> labels = new ArrayList<>();
        ArrayList<Entry> entries = new ArrayList<>();
        Drawable drawable;
        // X is the running index among matching tests, not time, so labels.get(x) is the date of
        // the x-th matching test.
        int graphX = 0;
        for( int i = 0; i<statistics.getTests().size(); i++){
            if(statistics.getTests().get(i).getCategoryId() == categoryId && statistics.getTests().get(i).getCategoryIdType() == categoryIdType) {
                Grade g = this.gradingSystem.getGrade(statistics.getTests().get(i).getErrors(), statistics.getTests().get(i).getQuestionCount());
                // invert so that better grades are drawn higher
                int invertedGrade = gradingSystem.getGradesCount() - g.getNumericType();
                // Image variant 1 of the grade is drawn as the icon on this point.
                drawable = ResourcesCompat.getDrawable(getResources(), g.getImgResource(1), null);
                entries.add(new Entry(graphX, invertedGrade, drawable));
                labels.add(dateFormat.format(new Date(statistics.getTests().get(i).getDateStarted())));
                graphX++;
            }
        }
        final LineChart lineChart = itemView.findViewById(R.id.Chart);

        lineChart.getDescription().setEnabled(false);
        lineChart.setBackgroundColor(Helper.getColor(this, R.color.list_item));
        lineChart.setBorderColor(Helper.getColor(this, R.color.list_item));
        // Touch, drag and scale are off, so the chart is a static picture inside the card.
        lineChart.setTouchEnabled(false);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setPinchZoom(true);

        lineChart.getAxisLeft().setDrawLabels(false);
        lineChart.getAxisLeft().setDrawGridLines(false);
        lineChart.getAxisLeft().setDrawAxisLine(false);
        lineChart.getAxisRight().setDrawLabels(false);
        lineChart.getAxisRight().setDrawGridLines(false);
        lineChart.getAxisRight().setDrawAxisLine(false);
        lineChart.getXAxis().setDrawGridLines(false);
        lineChart.getXAxis().setDrawAxisLine(false);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getXAxis().setTextSize(8);

        lineChart.getLegend().setEnabled(false);

        lineChart.setExtraLeftOffset( 15 );
        lineChart.setExtraTopOffset( 25 );
        lineChart.setExtraRightOffset( 15 );

        final XAxis xAxis = lineChart.getXAxis();
        // One label per point; granularity 1 keeps the axis from placing labels at fractional x
        // values between points.
        xAxis.setLabelCount(labels.size());
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Negative values, and indexes past the list end caught below, give an empty
                // label; the cast truncates, so 2.7 shows the label at index 2.
                if (value < 0) return "";
                try {
                    return labels.get((int) value);
                } catch (Exception ignored) {
                    return "";
                }
            }
        });

        // line
        LineDataSet lineDataSet = new LineDataSet(entries, null);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillAlpha(100);
        lineDataSet.setFillColor(Helper.getColor(this, R.color.stats_1));
        lineDataSet.setCircleRadius(4f);
        lineDataSet.setCircleColor(Helper.getColor(this, R.color.stats_1));
        lineDataSet.setColor(Helper.getColor(this, R.color.stats_1));
        lineDataSet.setLineWidth(3f);
        lineDataSet.setValueTextSize(9f);
        lineDataSet.setDrawIcons(true);
        lineDataSet.setDrawValues(false);
        // smooth curved line
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        // Icons sit 15 units above each point; the extra top offset of 25 keeps the highest icon
        // inside the chart.
        lineDataSet.setIconsOffset(new MPPointF(0, -15));

        final LineData data = new LineData(lineDataSet);
        lineChart.setData(data);

        // The line grows vertically over 1000 ms each time a card is built.
        lineChart.animateY(1000);
    }

    protected void loadData(){
        // A new manager per load; loadStatsWithTests fills both the per-category totals used for
        // cards and the individual tests used for charts.
        StatManager statManager = new StatManager(this.planId);
        statistics = statManager.loadStatsWithTests();
    }

}
