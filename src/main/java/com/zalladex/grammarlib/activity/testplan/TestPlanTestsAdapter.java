/*
 * Renders one list row per test-plan test, recycling row views through a ViewHolder kept in each
 * view's tag. Each call to getView first finds or builds the holder, then fills it from the item
 * at that position. A test counts as completed when it has a user test with at least one question;
 * such rows show errors over questions, duration, a grade image and a "next" arrow. Other rows
 * hide the grade and arrow and show a launch, missed or scheduled label, chosen by comparing the
 * start date with today.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.TestPlanTest;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class TestPlanTestsAdapter extends ArrayAdapter<TestPlanTest> {

    /**
     * Fetched once in the constructor, so every row of this adapter is graded by the same system
     * even if GradeManager later returns another one.
     */
    private GradingSystem gradingSystem;

    int resource;
    Context context;
    String response;

    /**
     * The layout id is kept in resource because getView inflates it itself rather than letting
     * ArrayAdapter do so.
     */
    public TestPlanTestsAdapter(Context context, int resourceId, List<TestPlanTest> items) {
        super(context, resourceId, items);
        resource = resourceId;
        gradingSystem = GradeManager.getGradingSystem();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up and styled once here. Recycled rows reuse the holder stored in their
        // tag, which skips the findViewById calls.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated without a parent, so it is not attached here; the list attaches
            // the returned view.
            convertView = inflater.inflate(resource, null);

            holder = new ViewHolder();
            holder.tName = convertView.findViewById(R.id.TextViewTestName);
            holder.tName.setTypeface(AppLib.typefaceLite);
            holder.tDateStart = convertView.findViewById(R.id.TextViewDateStarted);
            holder.tDateStart.setTypeface(AppLib.typefaceLite);
            holder.tErrorCount = convertView.findViewById(R.id.TextViewErrorCount);
            holder.tErrorCount.setTypeface(AppLib.typefaceLite);
            holder.tDuration = convertView.findViewById(R.id.TextViewDuration);
            holder.tDuration.setTypeface(AppLib.typefaceLite);
            holder.iGrade = convertView.findViewById(R.id.ImageViewGrade);
            holder.iNext = convertView.findViewById(R.id.ImageViewNext);
            holder.tLaunchTest = convertView.findViewById(R.id.NavigLaunchTest);
            holder.tLaunchTest.setTypeface(AppLib.typefaceBold);

            // The holder must be stored in the tag, or the else branch would read back null on the
            // next reuse.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TestPlanTest testPlanTest = getItem(position);

        holder.tName.setText(testPlanTest.getTestName());

        Date dateStarted = new Date(testPlanTest.getDateStartMilis());
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, LangManager.getOriginalLocale());
        holder.tDateStart.setText(dateFormat.format(dateStarted));

        // Completed means a user test exists and its question count is above zero. A user test
        // with zero questions falls to the pending branch.
        if (testPlanTest.getUserTest() != null && testPlanTest.getUserTest().getQuestionCount() > 0) {

            // Example: 3 errors out of 20 questions shows "3/20", and getGrade(3, 20) picks the
            // grade whose image variant 0 is shown.
            holder.tErrorCount.setText(String.valueOf(testPlanTest.getUserTest().getErrorCount()) + "/" + String.valueOf(testPlanTest.getUserTest().getQuestionCount()));
            holder.tDuration.setText(Helper.getTimeDurationAsString(testPlanTest.getUserTest().getDuration(), ""));
            Grade grade = gradingSystem.getGrade(testPlanTest.getUserTest().getErrorCount(), testPlanTest.getUserTest().getQuestionCount());
            holder.iGrade.setImageResource(grade.getImgResource(0));
            holder.iNext.setVisibility(View.VISIBLE);
            holder.tLaunchTest.setVisibility(View.GONE);
        } else {
            // Every field set in the completed branch is reset here, because a recycled row may
            // still hold the text, image and visibility of a completed test.
            holder.tErrorCount.setText("");
            holder.tDuration.setText("");
            holder.iGrade.setImageResource(android.R.color.transparent);
            holder.iNext.setVisibility(View.GONE);
            holder.tLaunchTest.setVisibility(View.VISIBLE);

            // Zero means the start date is today, a negative value means it is in the past and a
            // positive value means it is in the future.
            int isToday = Helper.isDateToday(testPlanTest.getDateStartMilis());
            if (isToday == 0) {
                //Started today - shows launch text
                String btnText = getContext().getString(R.string.b_test_launch);
                holder.tLaunchTest.setText(btnText);
                holder.tLaunchTest.setTextColor(Helper.getColor(getContext(), R.color.text_navig));
                // Each of the three cases sets text, color and background together, so a recycled
                // row never keeps the button background of the launch case.
                holder.tLaunchTest.setBackgroundResource(R.drawable.rounded_layout_button_blank);
            } else if (isToday < 0) {
                //Not completed and already in the past (missed)
                holder.tLaunchTest.setText(R.string.t_test_missed);
                holder.tLaunchTest.setTextColor(Helper.getColor(getContext(), R.color.text_very_important));
                // A background resource of 0 removes the rounded button background a recycled
                // launch row may carry.
                holder.tLaunchTest.setBackgroundResource(0);
            } else if (isToday > 0) {
                holder.tLaunchTest.setText(R.string.t_test_scheduled);
                holder.tLaunchTest.setTextColor(Helper.getColor(getContext(), R.color.text_highlight_dark));
                holder.tLaunchTest.setBackgroundResource(0);
            }
        }

        return convertView;
    }

    static class ViewHolder {

        TextView tDateStart;
        TextView tName;
        TextView tErrorCount;
        TextView tDuration;
        ImageView iGrade;
        ImageView iNext;
        TextView tLaunchTest;
    }

}
