/*
 * Shows one summary row per StatTest with the question set's name, a grade image and a numeric
 * progress bar. The bar shows the unique questions answered out of the set's total and is colored
 * by the grade. getView inflates a row only when none is recycled and caches its three child views
 * in a ViewHolder kept as the tag. It then rebinds them for the item at each position.
 */
package com.zalladex.grammarlib.activity.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.StatTest;

import java.text.DateFormat;
import java.util.List;

public class QuestionSetsOverviewAdapter extends ArrayAdapter<StatTest> {

    int resource;

    String response;
    Context context;


    /**
     * The unreached-bar color is applied once, when a row is inflated, and is kept across
     * recycling.
     */
    int barColor = Helper.getColor( getContext(),R.color.white);
    private GradingSystem gradingSystem =  GradeManager.getGradingSystem();
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, LangManager.getOriginalLocale());

    public QuestionSetsOverviewAdapter(Context context, int resource, List<StatTest> items) {
        super(context, resource, items);
        this.resource = resource;

        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Get test information

        if (convertView == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(resource, null);

            holder = new ViewHolder();

            holder.tName = convertView.findViewById(R.id.TextViewQuestionSetName);
            holder.tName.setTypeface(AppLib.typefaceLite);

            holder.progressBar = convertView.findViewById(R.id.NumberProgressBar);
            holder.progressBar.setUnreachedBarColor(barColor);
            // The 12 dp progress text size is converted to pixels, as the bar expects.
            holder.progressBar.setProgressTextSize(Helper.dpToPx(12));

            holder.iGrade = convertView.findViewById(R.id.ImgGrade);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StatTest item = getItem(position);

        // A grade is computed for every row, and its color drives the progress bar below.
        Grade grade = gradingSystem.getGrade(item.getErrors(), item.getQuestionCount());

        holder.iGrade.setImageResource(grade.getImgResource( 0));

        if (item.getQuestionSet() != null) {
            holder.tName.setText(item.getQuestionSet().getName());

            // The bar's maximum is the set's total question count and its progress is the unique
            // questions answered; for example, a maximum of 120 and progress of 37 fill about 31
            // percent.
            holder.progressBar.setMax(item.getQuestionSet().getQuestionCount());


            holder.progressBar.setVisibility(View.VISIBLE);

           // grade.getColor() returns a color resource id, which is resolved here so the reached
           // bar and the text share the grade's color.
           int color = Helper.getColor( getContext(),grade.getColor());
            holder.progressBar.setReachedBarColor(color);
            holder.progressBar.setProgressTextColor(color);

            holder.progressBar.setProgress(item.getUniqueQuestionCount());
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            // Without a question set the row shows a fallback name and hides the bar, but the
            // grade image is still set.
            holder.tName.setText(context.getString(R.string.question_category_unknown));
            holder.progressBar.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView iGrade;
        TextView tName;
        NumberProgressBar progressBar;
    }


}
