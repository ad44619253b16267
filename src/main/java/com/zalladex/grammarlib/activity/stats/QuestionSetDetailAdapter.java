/*
 * Shows one statistics row per StatTest. Each row has the question set's name, the question and
 * error counts, the date of the last test, a grade image, a line chart, a circular indicator of
 * the share of the set's questions already answered, and up to three action buttons. getView
 * inflates the layout only when no recycled view is passed in, and caches the child views in a
 * ViewHolder kept as the view's tag. It then rebinds every field for the current item on each
 * call. Each button stores its StatTest in its own tag and passes it to the OnBtnClickListener set
 * through setOnBtnClickListener.
 */
package com.zalladex.grammarlib.activity.stats;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.eralp.circleprogressview.CircleProgressView;
import com.github.mikephil.charting.charts.LineChart;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.common.ChartHelper;
import com.zalladex.grammarlib.activity.test.TestFinishedActivity;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSetLearn;
import com.zalladex.grammarlib.model.StatTest;
import com.zalladex.grammarlib.model.TestPlan;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuestionSetDetailAdapter extends ArrayAdapter<StatTest> {

    /**
     * Layout resource id, inflated once for each new row view.
     */
    int resource;

    String response;
    Context context;

    /**
     * When true, all three action buttons are hidden on every row, overriding every other
     * visibility rule in getView.
     */
    boolean hideActionButtons = false;



    /**
     * Field initializers run after the super constructor has stored the context, so getContext()
     * already returns the context passed in.
     */
    int barColor = Helper.getColor(getContext(), R.color.white);
    private GradingSystem gradingSystem = GradeManager.getGradingSystem();
    /**
     * A short-style date format in the locale returned by LangManager, built once per adapter and
     * reused for every row.
     */
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, LangManager.getOriginalLocale());

    public QuestionSetDetailAdapter(Context context, int resource, List<StatTest> items, boolean hideActionButtons) {
        super(context, resource, items);
        this.resource = resource;
        this.hideActionButtons = hideActionButtons;

        this.context = context;
    }

    private OnBtnClickListener onBtnClickListener;

    /**
     * The three click handlers call this listener without a null check, so it has to be set before
     * any button can be tapped.
     */
    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get test information
        ViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated without a parent, so it is not attached here; the ListView
            // attaches the returned view itself.
            convertView = vi.inflate(resource, null);

            holder = new ViewHolder();
            holder.tvTestName = (TextView) convertView
                    .findViewById(R.id.TextViewTestName);
            holder.tvTestName.setTypeface(AppLib.typefaceNormal);

            TextView tv = convertView.findViewById(R.id.TextViewTestCount);
            tv.setTypeface(AppLib.typefaceLite);
            // The test-count label and its value are hidden on every row this adapter creates.
            tv.setVisibility(View.GONE);
            holder.tvTestCountVal = convertView.findViewById(R.id.TextViewTestCountVal);
            holder.tvTestCountVal.setTypeface(AppLib.typefaceNormal);
            holder.tvTestCountVal.setVisibility(View.GONE);
            TextView tViewTestQuestionCount = (TextView) convertView
                    .findViewById(R.id.TextViewTestQuestionCount);
            tViewTestQuestionCount.setTypeface(AppLib.typefaceLite);
            holder.tvTestQuestionCountVal = (TextView) convertView
                    .findViewById(R.id.TextViewTestQuestionCountVal);
            holder.tvTestQuestionCountVal.setTypeface(AppLib.typefaceNormal);
            tv = convertView.findViewById(R.id.TextViewTestErrorCount);
            tv.setTypeface(AppLib.typefaceLite);
            holder.tvTestErrorCountVal = (TextView) convertView
                    .findViewById(R.id.TextViewTestErrorCountVal);
            holder.tvTestErrorCountVal.setTypeface(AppLib.typefaceNormal);
            tv = convertView.findViewById(R.id.TextViewTestDateLastTest);
            tv.setTypeface(AppLib.typefaceLite);
            holder.tvDateLastTestVal = (TextView) convertView
                    .findViewById(R.id.TextViewTestDateLastTestVal);
            holder.tvDateLastTestVal.setTypeface(AppLib.typefaceNormal);

            tv = convertView.findViewById(R.id.TextViewTestAvgGrade);
            tv.setTypeface(AppLib.typefaceLite);
            holder.iTestGrade = convertView.findViewById(R.id.ImageViewGrade);

            holder.chartView = convertView.findViewById(R.id.Chart);

            ((TextView) convertView.findViewById(R.id.TextViewStatsTotalUniqueQuestionsCompleted))
                    .setTypeface(AppLib.typefaceLite);
            holder.circleProgressView = (CircleProgressView) convertView
                    .findViewById(R.id.circle_progress_view);

            holder.bLaunchTest = convertView.findViewById(R.id.ButtonLaunchTest);
            holder.bLaunchTest.setTypeface(AppLib.typefaceBold);
            holder.bOpenTheory = convertView.findViewById(R.id.ButtonOpenTheory);
            holder.bOpenTheory.setTypeface(AppLib.typefaceBold);
            holder.bImproveGrade = convertView.findViewById(R.id.ButtonImrpoveGrade);
            holder.bImproveGrade.setTypeface(AppLib.typefaceBold);

            // Storing the holder as the tag lets a recycled view skip all the findViewById lookups
            // above.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // A recycled row may still have buttons hidden for an earlier item, so all three are reset
        // to visible before the rules below hide them again.
        holder.bLaunchTest.setVisibility(View.VISIBLE);
        holder.bImproveGrade.setVisibility(View.VISIBLE);
        holder.bOpenTheory.setVisibility(View.VISIBLE);
        final StatTest item = getItem(position);

        if (item.getQuestionSet() != null) {
            holder.tvTestName.setText(item.getQuestionSet().getName());
        } else {
            holder.tvTestName.setText(context.getString(R.string.question_category_unknown));
        }
        holder.tvTestQuestionCountVal.setText(String.valueOf(item.getQuestionCount()));
        holder.tvTestErrorCountVal.setText(String.valueOf(item.getErrors()));

        holder.tvDateLastTestVal.setText(dateFormat.format(item.getDateLastTest()));

        // Clearing the image first keeps a recycled row from showing a stale grade when the
        // current item has no questions.
        holder.iTestGrade.setImageResource(0);
        Grade grade = null;
        // The grade is computed only when questions were answered; otherwise it stays null, which
        // also hides the improve-grade button further down.
        if (item.getQuestionCount() > 0) {
            grade = gradingSystem.getGrade(item.getErrors(), item.getQuestionCount());
            holder.iTestGrade.setImageResource(grade.getImgResource( 0));
        }

        ChartHelper.drawSimpleLineChart(holder.chartView, item);

        if (item.getQuestionSet() != null
                && item.getQuestionSet().getQuestionCount() > 0) {
            // Multiplying before dividing keeps integer precision, and the result is truncated: 37
            // unique questions of 120 gives 3700 / 120 = 30 percent.
            int percentageCompleted = item.getUniqueQuestionCount() * 100
                    / item.getQuestionSet().getQuestionCount();

            holder.circleProgressView.setVisibility(View.VISIBLE);
            holder.circleProgressView.setTextEnabled(true);
            holder.circleProgressView.setInterpolator(new AccelerateDecelerateInterpolator());
            // The circle animates to the percentage over 2000 ms on every bind, including when a
            // recycled row is rebound.
            holder.circleProgressView.setProgressWithAnimation(percentageCompleted, 2 * 1000); // 2 seconds
        } else {
            holder.circleProgressView.setVisibility(View.GONE);
        }

        // Test button
        holder.bLaunchTest.setTag(item);
        // The handler reads the item from the button's tag at click time, so a recycled row always
        // reports the item it currently shows.
        holder.bLaunchTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatTest item = (StatTest) v.getTag();
                onBtnClickListener.onClickLaunchTest(item);
            }
        });

        // Open Theory button
        QuestionSetLearn questionSetLearn = ContentLoader.getLearnByCode(item.getCode());
        // Theory is offered only when the learn HTML exists and is longer than 10 characters;
        // missing content or a shorter string hides the button.
        if (questionSetLearn != null && questionSetLearn.getLearnHTML() != null && questionSetLearn.getLearnHTML().length() > 10) {
            holder.bOpenTheory.setTag(item);
            holder.bOpenTheory.setVisibility(View.VISIBLE);
            holder.bOpenTheory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatTest item = (StatTest) v.getTag();
                    onBtnClickListener.onClickOpenTheory(item);
                }
            });
        } else {
            holder.bOpenTheory.setVisibility(View.GONE);
        }

        // Improve my grade button
        if (grade == null || grade.getGradeValue() < TestFinishedActivity.MIN_GRADE_TO_OFFER_CREATE_STUDY_PLAN) {
            // Hide the Improve grade button as it does not have to be visible at all
            holder.bImproveGrade.setVisibility(View.GONE);

        } else {
            // Show the Improve grade button
            holder.bImproveGrade.setTag(item);
            holder.bImproveGrade.setVisibility(View.VISIBLE);
            // The listener is attached whether or not the greyed tint below is applied, so a
            // tinted button still reports clicks.
            holder.bImproveGrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatTest item = (StatTest) v.getTag();
                    onBtnClickListener.onClickImproveGrade(item);

                }
            });

            // Check if this qs category already exists in testplan
            TestPlan testPlan = new TestPlan();

            // The item's code is wrapped in a one-element list because checkQSAlreadyExists takes
            // a list of codes.
            String[] aQSIds = {item.getCode()};
            ArrayList<String> alQSIds = new ArrayList<>(Arrays.asList(aQSIds));
            // The button is shown greyed when the full product is missing, or when this code is
            // already in the test plan.
            boolean testPlanConditionSatisfied = !ProdManager.hasFullProduct()//check if no full product
                    || testPlan.checkQSAlreadyExists(alQSIds);
            if (testPlanConditionSatisfied) {
                // The background is mutated first so the tint does not reach other buttons that
                // share its drawable state; a recycled row's tint is cleared for a later item.
                holder.bImproveGrade.getBackground().mutate().setColorFilter(Helper.getColor(AppLib.getContext(),R.color.button_disabled), PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.bImproveGrade.getBackground().clearColorFilter();
            }
        }

        // This check runs last so that it overrides the visibility set by each button rule above;
        // rows without a question set have nothing to launch.
        if (this.hideActionButtons || item.getQuestionSet() == null) {
            holder.bLaunchTest.setVisibility(View.GONE);
            holder.bImproveGrade.setVisibility(View.GONE);
            holder.bOpenTheory.setVisibility(View.GONE);

        }

        return convertView;
    }



    /**
     * Holds the child views looked up once per inflated row, so rebinding only sets their content.
     */
    static class ViewHolder {
        ImageView iGrade;
        ImageView iTestGrade;
        TextView tvTestName;
        TextView tvTestQuestionCountVal;
        TextView tvTestErrorCountVal;
        TextView tvTestCountVal;
        TextView tvDateLastTestVal;
        NumberProgressBar progressBar;

        CircleProgressView circleProgressView;

        Button bLaunchTest;
        Button bOpenTheory;
        Button bImproveGrade;

        LineChart chartView;
    }

    /**
     * Receives the StatTest of the row whose button was tapped, with one callback for each of the
     * three buttons.
     */
    public interface OnBtnClickListener {
        void onClickLaunchTest(StatTest item);

        void onClickOpenTheory(StatTest item);

        void onClickImproveGrade(StatTest item);
    }

}
