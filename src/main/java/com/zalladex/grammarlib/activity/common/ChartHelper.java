/*
 * Draws grade history as a line chart. The two public methods turn either one StatTest's user
 * tests or a category's matching StatTests into chart entries and date labels. Both then share
 * drawLineChart for styling and data setup. Each point's x is its running index and its y comes
 * from the grade, with the grade's icon drawn above it. Labels are found by x index through an
 * axis value formatter.
 */
package com.zalladex.grammarlib.activity.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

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
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.StatTest;
import com.zalladex.grammarlib.model.UserTest;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChartHelper {

    /**
     * Both fields are set once when the class loads, so a later change in what GradeManager or
     * LangManager return is not seen here.
     */
    public static GradingSystem gradingSystem = GradeManager.getGradingSystem();
    /**
     * Short date style in the locale from LangManager.getOriginalLocale.
     */
    public static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, LangManager.getOriginalLocale());

    public static void drawSimpleLineChart(LineChart chart, StatTest statTest) {
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<Entry> entries = new ArrayList<Entry>();

        Grade grade;
        int yValue;
        Drawable gradeIcon;
        Date date;
        int index = 0;

        for (UserTest userTest : statTest.getUserTests()) {
            grade = gradingSystem.getGrade(userTest.getErrorCount(), userTest.getQuestionCount());
            // y inverts the grade's numeric type against the number of grades: with 5 grades, type
            // 1 plots at 4 and type 5 at 0.
            yValue = gradingSystem.getGradesCount() - grade.getNumericType();
            gradeIcon = ResourcesCompat.getDrawable(AppLib.getResource(), grade.getImgResource(1), null);
            // x is the position in the loop, not a time value, so points are evenly spaced
            // whatever the dates are.
            entries.add(new Entry(index, yValue, gradeIcon));
            date = new Date(userTest.getDateStarted());
            // Labels are added in the same order as entries, so label k belongs to the point at x
            // = k.
            labels.add(dateFormat.format(date));
            index++;
        }

        drawLineChart(chart, labels, entries);
    }

    public static void drawSimpleLineChartForCategory(LineChart chart, List<StatTest> statTests, int categoryId, int categoryIdType) {
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<Entry> entries = new ArrayList<Entry>();

        Grade grade;
        int yValue;
        Drawable gradeIcon;
        Date date;
        int index = 0;

        StatTest statTest;
        for (int i = 0; i < statTests.size(); i++) {
            statTest = statTests.get(i);
            // Only tests matching both the category id and its type are plotted. index advances
            // only for those, so x values stay consecutive from 0.
            if (statTest.getCategoryId() == categoryId && statTest.getCategoryIdType() == categoryIdType) {
                grade = gradingSystem.getGrade(statTest.getErrors(), statTest.getQuestionCount());
                yValue = gradingSystem.getGradesCount() - grade.getNumericType();
                gradeIcon = ResourcesCompat.getDrawable(AppLib.getResource(), grade.getImgResource(1), null);
                entries.add(new Entry(index, yValue, gradeIcon));
                date = new Date(statTest.getDateStarted());
                labels.add(dateFormat.format(date));
                index++;
            }
        }

        drawLineChart(chart, labels, entries);
    }

    private static void drawLineChart(LineChart chart, ArrayList<String> labels, ArrayList<Entry> entries) {
        // Colors come from the application context, not from the chart's own context.
        Context context = AppLib.getContext();

        chart.getDescription().setEnabled(false);

        chart.setBackgroundColor(Helper.getColor(context, R.color.list_item));

        chart.setBorderColor(Helper.getColor(context, R.color.list_item));

        // disable touch gestures
        chart.setTouchEnabled(false);
        // disable scaling and dragging
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setDrawGridBackground(false);
        // force pinch zoom along both axis
        chart.setPinchZoom(true);

        chart.getAxisLeft().setDrawLabels(false);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisLeft().setDrawAxisLine(false);

        chart.getAxisRight().setDrawLabels(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getAxisRight().setDrawAxisLine(false);

        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setDrawAxisLine(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setTextSize(8f);

        chart.getLegend().setEnabled(false);

        // The extra offsets leave room for the end labels and for the icons raised above each
        // point.
        chart.setExtraLeftOffset(15f);
        chart.setExtraTopOffset(25f);
        chart.setExtraRightOffset(15f);

        XAxis xAxis = chart.getXAxis();
        // One label per entry, and granularity 1 keeps ticks on whole indexes so each tick maps to
        // exactly one label.
        xAxis.setLabelCount(labels.size());
        xAxis.setGranularity(1f);

        // More than 10 labels are drawn rotated: 11 tests rotate, 10 do not.
        if (labels.size() > 10) {
            xAxis.setLabelRotationAngle(-90f);
        }
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String val = "";
                // Negative values give an empty label. So does an index past the end: with 2
                // labels, value 2.0 throws, is caught and returns "".
                if (value < 0) return val;
                try {
                    val = labels.get((int) value);
                } catch (Exception ex) {
                    val = "";
                }
                return val;
            }
        });

        LineDataSet set1;

        // The set has no label; the legend is disabled above anyway.
        set1 = new LineDataSet(entries, null);

        set1.setDrawFilled(true);
        set1.setFillAlpha(100);

        set1.setFillColor(Helper.getColor(context, R.color.stats_1));
        set1.setCircleRadius(4f);
        set1.setCircleColor(Helper.getColor(context, R.color.stats_1));
        set1.setColor(Helper.getColor(context, R.color.stats_1));
        set1.setLineWidth(3f);
        set1.setValueTextSize(9);
        set1.setDrawIcons(true);
        set1.setDrawValues(false);
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        // Icons are shifted 15 units up so they sit above each point rather than over it.
        set1.setIconsOffset(new MPPointF(0f, -15f));

        LineData data = new LineData(set1);

        chart.setData(data);

        // The Y animation runs for 1000 ms after the data is set.
        chart.animateY(1000);

    }

}
