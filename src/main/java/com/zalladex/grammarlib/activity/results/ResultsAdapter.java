/*
 * Renders one row per UserTest, reusing inflated rows through a ViewHolder kept in the row's tag.
 * Each row shows the test name, start date and time, "errors/questions", duration and a grade
 * image taken from the grading system. The start-test and create-study-plan buttons pass the row's
 * UserTest back through OnBtnClickListener with command 0 or 1, so a listener has to be set before
 * either is tapped. Button visibility depends on the category id, the grade threshold, whether a
 * study plan exists, and hideActionButtons.
 */
package com.zalladex.grammarlib.activity.results;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.test.TestFinishedActivity;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.UserTest;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class ResultsAdapter extends ArrayAdapter<UserTest> {
    int resource;
    String response;
    Context context;
    private OnBtnClickListener onBtnClickListener;
    /**
     * Read once when the adapter is created and used for every row's grade.
     */
    GradingSystem gradingSystem = GradeManager.getGradingSystem();

    boolean hideActionButtons = false;

    public ResultsAdapter(Context context, int resource, List<UserTest> items, boolean hideActionButtons) {
        super(context, resource, items);
        this.resource = resource;
        this.hideActionButtons = hideActionButtons;
    }

    public interface OnBtnClickListener {
        /**
         * command is 0 for the start-test button and 1 for the create-study-plan button.
         */
        void onClick(UserTest userTest, int command);
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        this.onBtnClickListener = listener;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		// initialize data
        final UserTest h = getItem(position);
        String testName = "";
        String dateStarted = "-";
        String errorCount = "";
        String duration = "";

        ViewHolder holder;

        // Only a fresh row is inflated and has its listeners set; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(resource, null);

            holder = new ViewHolder();
            // Final copy for the listeners, which read the tag at click time, so a recycled row
            // sends whichever UserTest was bound to it last.
            final ViewHolder newHolder = holder;
            holder.name = (TextView) convertView
                    .findViewById(R.id.TextViewTestName);
            holder.name.setTypeface(AppLib.typefaceLite);
            holder.dateStarted = (TextView) convertView
                    .findViewById(R.id.TextViewDateStarted);
            holder.dateStarted.setTypeface(AppLib.typefaceLite);
            holder.errorCount = (TextView) convertView
                    .findViewById(R.id.TextViewErrorCount);
            holder.errorCount.setTypeface(AppLib.typefaceLite);
            holder.duration = (TextView) convertView
                    .findViewById(R.id.TextViewDuration);
            holder.duration.setTypeface(AppLib.typefaceLite);
            holder.iGrade = (ImageView) convertView
                    .findViewById(R.id.ImageViewGrade);

            // navig
            holder.navigDetail = (TextView) convertView
                    .findViewById(R.id.TextViewNavigDetail);
            holder.navigDetail.setTypeface(AppLib.typefaceBold);
            holder.navigStartTest = (TextView) convertView
                    .findViewById(R.id.TextViewNavigLaunchTest);
            holder.navigStartTest.setTypeface(AppLib.typefaceBold);
            holder.navigStartTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBtnClickListener.onClick((UserTest) newHolder.navigStartTest.getTag(), 0);
                }
            });
            holder.navigCreateStudyPlan = (TextView) convertView
                    .findViewById(R.id.TextViewNavigCreateStudyPlan);
            holder.navigCreateStudyPlan.setTypeface(AppLib.typefaceBold);

            holder.navigCreateStudyPlan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the tag from navigStartTest; that tag is set whenever the category id
                    // is positive, which this button also needs to be visible.
                    onBtnClickListener.onClick((UserTest) newHolder.navigStartTest.getTag(), 1);
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // initialize data
        if (h != null) {
            testName = h.getTestName();
            // The start time is used as milliseconds for Date and formatted short in the original
            // locale, not the app's chosen one.
            Date date = new Date(h.getDateStarted());
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, LangManager.getOriginalLocale());
			dateStarted = df.format(date);
			// For example 3 errors in 20 questions shows "3/20".
			errorCount = h.getErrorCount() + "/" + h.getQuestionCount();
			duration = Helper.getTimeDurationAsString(h.getDuration(), "");
		}

        // set content
        holder.name.setText(testName);
        holder.dateStarted.setText(dateStarted);
        holder.errorCount.setText(errorCount);
        holder.duration.setText(duration);
        // image grade
        Grade grade = gradingSystem.getGrade(h.getErrorCount(), h.getQuestionCount());
        holder.iGrade.setImageResource(grade.getImgResource(0));

        // navig button - start test with the same question set as completed test (history)
        if (h.getCategoryId() > 0) {
            holder.navigStartTest.setVisibility(View.VISIBLE);
            holder.navigStartTest.setTag(h);
        } else holder.navigStartTest.setVisibility(View.GONE);

        // navig button - create study plan with the same questions as in completed test (history). Hidden when the test already has a study plan.
        if (h.getCategoryId() > 0 && grade.getGradeValue() >= TestFinishedActivity.MIN_GRADE_TO_OFFER_CREATE_STUDY_PLAN && !h.hasStudyPlan()) {
            holder.navigCreateStudyPlan.setVisibility(View.VISIBLE);
            // Without the full product the button stays visible and clickable but gets the
            // disabled background.
            if (!ProdManager.hasFullProduct())
                holder.navigCreateStudyPlan.setBackgroundResource(R.drawable.rounded_layout_button_disabled);
        } else holder.navigCreateStudyPlan.setVisibility(View.GONE);

        // Hides all three buttons, overriding the choices made above.
        if (hideActionButtons) {
            holder.navigDetail.setVisibility(View.GONE);
            holder.navigStartTest.setVisibility(View.GONE);
            holder.navigCreateStudyPlan.setVisibility(View.GONE);
        }

        return convertView;
	}

	/**
	 * Holds one row's looked-up views so recycled rows skip findViewById and typeface setup.
	 */
	static class ViewHolder {
		TextView name;
		TextView dateStarted;
		TextView errorCount;
		TextView duration;
		ImageView iGrade;
        // navig
        TextView navigDetail;
        TextView navigStartTest;
        TextView navigCreateStudyPlan;
	}

}
