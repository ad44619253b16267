/*
 * Binds one statistics row per StatTest into a recycled list row: counts, last-test date, a grade
 * icon, a per-category line chart and, when the test has a question set group, a progress circle
 * and a launch button. getView inflates the row layout once per new view, caches its widgets in a
 * ViewHolder stored as the view tag, and then rebinds every value, resetting images and visibility
 * that an earlier row may have changed. The Stat object passed to the constructor feeds every
 * chart, and each list item picks the category its chart uses. Launch clicks go to the
 * OnBtnClickListener registered through setOnBtnClickListener.
 */
package com.zalladex.grammarlib.activity.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eralp.circleprogressview.CircleProgressView;
import com.github.mikephil.charting.charts.LineChart;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.common.ChartHelper;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSetGroup;
import com.zalladex.grammarlib.model.Stat;
import com.zalladex.grammarlib.model.StatTest;

import java.text.DateFormat;
import java.util.List;

public class TopicsAdapter extends ArrayAdapter<StatTest> {
    /**
     * When true, the launch button is hidden; it is read on every bind, so a change only affects
     * rows bound afterwards.
     */
    boolean hideActionButtons=false;
    String response;
    Context context;
    int resource;
    int barColor = 0;
    Stat statistics;

    /**
     * Fetched once when the adapter is built, so every row is graded by the same grading system
     * object.
     */
    private GradingSystem gradingSystem = GradeManager.getGradingSystem();

    /**
     * Short date style in the locale LangManager reports as original, used for the last-test
     * column.
     */
    private DateFormat dateFormat;

    public TopicsAdapter(Context context, int resource, List<StatTest> statTestList,boolean hideActionButtons,Stat statistics) {
        super(context, resource, statTestList);

        barColor= Helper.getColor(getContext(), R.color.white);

        this.dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, LangManager.getOriginalLocale());

        this.resource=resource;
        this.hideActionButtons=hideActionButtons;
        this.statistics=statistics;
        this.context=context;
    }

    private OnBtnClickListener onBtnClickListener;
    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }
    /**
     * Callback for the launch button; it receives the QuestionSetGroup of the row that was
     * clicked.
     */
    public interface OnBtnClickListener {
        void onClickLaunchTest(QuestionSetGroup questionSetGroup);

    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so layout attributes on the row's root are not applied from
            // a parent. Label views that never change get their typefaces here, once per created
            // view, and are not kept in the holder.
            rowView = inflater.inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.tvTestName = rowView.findViewById(R.id.TextViewTestName);
            viewHolder.tvTestName.setTypeface(AppLib.typefaceNormal);

            ((TextView) rowView.findViewById(R.id.TextViewTestCount)).setTypeface(AppLib.typefaceLite);
            viewHolder.tvTestCountVal = rowView.findViewById(R.id.TextViewTestCountVal);
            viewHolder.tvTestCountVal.setTypeface(AppLib.typefaceNormal);

            ((TextView) rowView.findViewById(R.id.TextViewTestQuestionCount)).setTypeface(AppLib.typefaceLite);
            viewHolder.tvTestQuestionCountVal = rowView.findViewById(R.id.TextViewTestQuestionCountVal);
            viewHolder.tvTestQuestionCountVal.setTypeface(AppLib.typefaceNormal);

            ((TextView) rowView.findViewById(R.id.TextViewTestErrorCount)).setTypeface(AppLib.typefaceLite);
            viewHolder.tvTestErrorCountVal = rowView.findViewById(R.id.TextViewTestErrorCountVal);
            viewHolder.tvTestErrorCountVal.setTypeface(AppLib.typefaceNormal);

            ((TextView) rowView.findViewById(R.id.TextViewTestDateLastTest)).setTypeface(AppLib.typefaceLite);
            viewHolder.tvDateLastTestVal = rowView.findViewById(R.id.TextViewTestDateLastTestVal);
            viewHolder.tvDateLastTestVal.setTypeface(AppLib.typefaceNormal);

            ((TextView) rowView.findViewById(R.id.TextViewTestAvgGrade)).setTypeface(AppLib.typefaceLite);
            viewHolder.iTestGrade = rowView.findViewById(R.id.ImageViewGrade);

            viewHolder.chartView = rowView.findViewById(R.id.Chart);

            viewHolder.tvCompleted = rowView.findViewById(R.id.TextViewStatsTotalUniqueQuestionsCompleted);
            viewHolder.tvCompleted.setTypeface(AppLib.typefaceLite);
            viewHolder.circleProgressView = rowView.findViewById(R.id.circle_progress_view);


            viewHolder.bLaunchTest = rowView.findViewById(R.id.ButtonLaunchTest);
            viewHolder.bLaunchTest.setTypeface(AppLib.typefaceBold);

            // The holder travels with the view as its tag, so a recycled convertView skips these
            // findViewById lookups.
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        StatTest statTest = getItem(position);
        viewHolder.tvTestCountVal.setText(String.valueOf(statTest.getCount()));
        viewHolder.tvTestQuestionCountVal.setText(String.valueOf(statTest.getQuestionCount()));
        viewHolder.tvTestErrorCountVal.setText(String.valueOf(statTest.getErrors()));
        viewHolder.tvDateLastTestVal.setText(dateFormat.format(statTest.getDateLastTest()));

        // Cleared first because a recycled row could still show the previous item's grade; a row
        // with zero questions then shows no icon at all.
        viewHolder.iTestGrade.setImageResource(0);
        if (statTest.getQuestionCount() > 0) {
            Grade grade = gradingSystem.getGrade(statTest.getErrors(), statTest.getQuestionCount());
            viewHolder.iTestGrade.setImageResource(grade.getImgResource(0));
        }

        // Every row passes all tests of the shared Stat, together with its own category id and id
        // type, to ChartHelper.
        ChartHelper.drawSimpleLineChartForCategory(viewHolder.chartView, statistics.getTests(), statTest.getCategoryId(), statTest.getCategoryIdType());

        // GONE removes the button from the layout, but for a row without a group the INVISIBLE set
        // just below replaces it, so that row keeps the button's space.
        if(hideActionButtons)
            viewHolder.bLaunchTest.setVisibility(View.GONE);
        // ha nincs Question_Set_Group object hozzarendelve
        if(statTest.getQuestionSetGroup()==null) {
            viewHolder.bLaunchTest.setVisibility(View.INVISIBLE);
            viewHolder.circleProgressView.setVisibility(View.INVISIBLE);
            viewHolder.tvCompleted.setVisibility(View.INVISIBLE);
            viewHolder.tvTestName.setText(context.getString(R.string.question_category_unknown));
        }

        // ha a tesztsorozatnak megadtak mennyi kerdesbol all, kiszamitjuk a szazalekot
        else {
            // Only a positive question count reaches the division, so a zero count cannot throw;
            // such rows show no progress rather than the recycled view's last one.
            if (statTest.getQuestionSetGroup().getQuestionCount() > 0) {
                // Integer division truncates: 7 unique questions out of 9 gives 700 / 9 = 77
                // percent.
                int percent = (statTest.getUniqueQuestionCount() * 100) / statTest.getQuestionSetGroup().getQuestionCount();
                viewHolder.circleProgressView.setTextEnabled(true);
                viewHolder.circleProgressView.setInterpolator(new AccelerateDecelerateInterpolator());
                viewHolder.circleProgressView.setProgressWithAnimation(percent, 2000);
            } else {
                viewHolder.circleProgressView.setProgressWithAnimation(0, 2000);
            }

            // The group rides on the button's tag and the handler reads it back from the clicked
            // view, so a recycled button launches the group bound last; a new listener object is
            // attached on each bind.
            viewHolder.bLaunchTest.setTag(statTest.getQuestionSetGroup());
            viewHolder.bLaunchTest.setOnClickListener( new View.OnClickListener() {
                                                           public void onClick(View view)
                                                           {
                                                               QuestionSetGroup questionSetGroup=(QuestionSetGroup)view.getTag();
                                                               // The listener field is read at click time, so
                                                               // setOnBtnClickListener must have been called before
                                                               // the first click, and a listener set after binding
                                                               // is still used.
                                                               onBtnClickListener.onClickLaunchTest(questionSetGroup);
                                                           }
                                                       }

            );

            // recycled rows may have been hidden for an unknown category
            if(!hideActionButtons)
                viewHolder.bLaunchTest.setVisibility(View.VISIBLE);
            viewHolder.circleProgressView.setVisibility(View.VISIBLE);
            viewHolder.tvCompleted.setVisibility(View.VISIBLE);
            viewHolder.tvTestName.setText(statTest.getQuestionSetGroup().getName());
        }

        return rowView;
    }

    /**
     * Holds only the value widgets each bind rewrites; the static labels are styled at inflation
     * and not kept.
     */
    static class ViewHolder {
        TextView tvTestName;
        TextView tvTestCountVal;
        TextView tvTestQuestionCountVal;
        TextView tvTestErrorCountVal;
        TextView tvDateLastTestVal;
        TextView tvCompleted;
        ImageView iTestGrade;
        LineChart chartView;
        Button bLaunchTest;
        CircleProgressView circleProgressView;
    }
}
