// Stand-in for com.github.mikephil.charting.charts.LineChart (MPAndroidChart 3.x), which is not served
// here: a view that draws each data set it is given as a line (straight or cubic) over its entries, with
// optional fill, point circles, icons and values, and the axes' labels (x labels from the axis value
// formatter). It draws only and handles no touches, so the gesture switches change nothing.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Each draw finds the data bounds and pads them, then fits the axis labels and legend around a
 * content rectangle. It then paints the grid, the axes, each data set and the legend, in that
 * order, from settings stored in fields before the draw.
 */
public class LineChart extends View {

    private static final float MIN_OFFSET_DP = 15f;
    private static final float LABEL_GAP_DP = 4f;
    private static final float AXIS_SPACE = 0.1f;
    private static final float CUBIC_INTENSITY = 0.2f;
    private static final int GRID_COLOR = Color.rgb(160, 160, 160);
    private static final int GRID_BACKGROUND_COLOR = Color.rgb(240, 240, 240);

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private boolean drawGridBackground;
    private float extraLeftOffset;
    private float extraTopOffset;
    private float extraRightOffset;
    private LineData data;
    private float phaseY = 1f;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    /** Borders are drawn only on request, which the code never makes, so their colour shows nowhere. */
    public void setBorderColor(int color) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    public void setExtraLeftOffset(float offsetDp) {
        extraLeftOffset = offsetDp * density;
        invalidate();
    }

    public void setExtraTopOffset(float offsetDp) {
        extraTopOffset = offsetDp * density;
        invalidate();
    }

    public void setExtraRightOffset(float offsetDp) {
        extraRightOffset = offsetDp * density;
        invalidate();
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** Lets the values grow from zero to their full height over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data nothing is drawn, whereas MPAndroidChart shows its no-data text, "No chart
        // data available.", instead.
        if (data == null) {
            return;
        }
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            return;
        }
        if (xMin == xMax) {
            xMin -= 1f;
            xMax += 1f;
        }
        if (yMin == yMax) {
            yMin -= 1f;
            yMax += 1f;
        }
        float ySpace = (yMax - yMin) * AXIS_SPACE;
        yMin -= ySpace;
        yMax += ySpace;

        // Room for the labels and legend around the content area.
        float gap = LABEL_GAP_DP * density;
        float[] xValues = axisValues(xAxis, xMin, xMax);
        float[] yLeftValues = axisValues(axisLeft, yMin, yMax);
        float[] yRightValues = axisValues(axisRight, yMin, yMax);
        double angle = Math.toRadians(xAxis.getLabelRotationAngle());
        textPaint.setTextSize(xAxis.getTextSize() * density);
        float lineHeight = textPaint.getFontSpacing();
        float xLabelsHeight = 0f;
        if (xAxis.isDrawLabelsEnabled()) {
            for (float v : xValues) {
                float w = textPaint.measureText(xAxis.getFormattedLabel(v));
                xLabelsHeight = Math.max(xLabelsHeight, (float) (Math.abs(w * Math.sin(angle)) + Math.abs(lineHeight * Math.cos(angle))));
            }
            xLabelsHeight += gap;
        }
        float legendHeight = 0f;
        List<LineDataSet> labelled = new ArrayList<>();
        if (legend.isEnabled()) {
            for (LineDataSet set : data.getDataSets()) {
                if (set.getLabel() != null) {
                    labelled.add(set);
                }
            }
            if (!labelled.isEmpty()) {
                textPaint.setTextSize(10f * density);
                legendHeight = textPaint.getFontSpacing() + gap;
            }
        }
        float minOffset = MIN_OFFSET_DP * density;
        float left = getPaddingLeft() + minOffset + extraLeftOffset + labelsWidth(axisLeft, yLeftValues);
        float right = getWidth() - getPaddingRight() - minOffset - extraRightOffset - labelsWidth(axisRight, yRightValues);
        float top = getPaddingTop() + minOffset + extraTopOffset + (xAxis.getPosition() == XAxis.XAxisPosition.TOP ? xLabelsHeight : 0f);
        float bottom = getHeight() - getPaddingBottom() - minOffset - legendHeight
                - (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? xLabelsHeight : 0f);
        if (right <= left || bottom <= top) {
            return;
        }
        float scaleX = (right - left) / (xMax - xMin);
        float scaleY = (bottom - top) / (yMax - yMin);

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(GRID_BACKGROUND_COLOR);
            canvas.drawRect(left, top, right, bottom, paint);
        }

        // Axes: grid lines, axis lines and labels.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(GRID_COLOR);
        paint.setStrokeWidth(density);
        for (float v : xValues) {
            float px = left + (v - xMin) * scaleX;
            if (xAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(px, top, px, bottom, paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            float py = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? top : bottom;
            canvas.drawLine(left, py, right, py, paint);
        }
        drawYAxis(canvas, axisLeft, yLeftValues, true, left, right, top, bottom, yMin, scaleY);
        drawYAxis(canvas, axisRight, yRightValues, false, left, right, top, bottom, yMin, scaleY);
        if (xAxis.isDrawLabelsEnabled()) {
            textPaint.setTextSize(xAxis.getTextSize() * density);
            textPaint.setColor(Color.BLACK);
            float baselineShift = -(textPaint.ascent() + textPaint.descent()) / 2f;
            for (float v : xValues) {
                String label = xAxis.getFormattedLabel(v);
                if (label == null || label.isEmpty()) {
                    continue;
                }
                float w = textPaint.measureText(label);
                float h = (float) (Math.abs(w * Math.sin(angle)) + Math.abs(lineHeight * Math.cos(angle)));
                float centreY = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? top - gap - h / 2f : bottom + gap + h / 2f;
                canvas.save();
                canvas.translate(left + (v - xMin) * scaleX, centreY);
                canvas.rotate(xAxis.getLabelRotationAngle());
                canvas.drawText(label, 0f, baselineShift, textPaint);
                canvas.restore();
            }
        }

        // Data sets.
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            int n = entries.size();
            if (n == 0) {
                continue;
            }
            float[] px = new float[n];
            float[] py = new float[n];
            for (int i = 0; i < n; i++) {
                px[i] = left + (entries.get(i).getX() - xMin) * scaleX;
                py[i] = bottom - (entries.get(i).getY() * phaseY - yMin) * scaleY;
            }
            path.reset();
            path.moveTo(px[0], py[0]);
            for (int i = 1; i < n; i++) {
                if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    int pp = Math.max(i - 2, 0);
                    int next = Math.min(i + 1, n - 1);
                    path.cubicTo(px[i - 1] + (px[i] - px[pp]) * CUBIC_INTENSITY, py[i - 1] + (py[i] - py[pp]) * CUBIC_INTENSITY,
                            px[i] - (px[next] - px[i - 1]) * CUBIC_INTENSITY, py[i] - (py[next] - py[i - 1]) * CUBIC_INTENSITY,
                            px[i], py[i]);
                } else {
                    path.lineTo(px[i], py[i]);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                fill.lineTo(px[n - 1], bottom);
                fill.lineTo(px[0], bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getCircleColor());
            float radius = set.getCircleRadius() * density;
            MPPointF offset = set.getIconsOffset();
            textPaint.setTextSize(set.getValueTextSize() * density);
            // Value labels take the line's colour here, whereas MPAndroidChart draws them black
            // unless a value text colour is set.
            textPaint.setColor(set.getColor());
            for (int i = 0; i < n; i++) {
                // Circles are drawn solid here, whereas MPAndroidChart by default cuts a white
                // hole into each point circle.
                canvas.drawCircle(px[i], py[i], radius, paint);
                Drawable icon = entries.get(i).getIcon();
                if (set.isDrawIconsEnabled() && icon != null) {
                    int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) (16 * density);
                    int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) (16 * density);
                    int cx = (int) (px[i] + offset.x * density);
                    int cy = (int) (py[i] + offset.y * density);
                    icon.setBounds(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
                    icon.draw(canvas);
                }
                if (set.isDrawValuesEnabled()) {
                    float value = entries.get(i).getY();
                    canvas.drawText(value == (int) value ? String.valueOf((int) value) : String.valueOf(value),
                            px[i], py[i] - radius - gap, textPaint);
                }
            }
        }

        // Legend: a colour square and the label of each labelled data set, along the bottom.
        if (!labelled.isEmpty()) {
            textPaint.setTextSize(10f * density);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.LEFT);
            float size = textPaint.getTextSize();
            float x = getPaddingLeft() + minOffset;
            float baseline = getHeight() - getPaddingBottom() - minOffset - textPaint.descent();
            paint.setStyle(Paint.Style.FILL);
            for (LineDataSet set : labelled) {
                paint.setColor(set.getColor());
                canvas.drawRect(x, baseline - size * 0.8f, x + size * 0.8f, baseline, paint);
                x += size + gap / 2f;
                canvas.drawText(set.getLabel(), x, baseline, textPaint);
                x += textPaint.measureText(set.getLabel()) + 2 * gap;
            }
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    /** Label positions from the axis' label count, never closer than its granularity. */
    private static float[] axisValues(AxisBase axis, float min, float max) {
        // MPAndroidChart rounds the label step to a rounder number, so its labels can fall at
        // other values. Here the step is just the range divided by the label count, raised to a
        // whole multiple of the granularity when that is above zero.
        float interval = (max - min) / Math.max(axis.getLabelCount(), 1);
        float granularity = axis.getGranularity();
        if (granularity > 0f) {
            interval = (float) Math.ceil(interval / granularity) * granularity;
        }
        if (interval <= 0f) {
            return new float[0];
        }
        List<Float> values = new ArrayList<>();
        for (float v = (float) Math.ceil(min / interval) * interval; v <= max; v += interval) {
            values.add(v);
        }
        float[] result = new float[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    private float labelsWidth(YAxis axis, float[] values) {
        if (!axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        textPaint.setTextSize(axis.getTextSize() * density);
        float width = 0f;
        for (float v : values) {
            width = Math.max(width, textPaint.measureText(axis.getFormattedLabel(v)));
        }
        return width + LABEL_GAP_DP * density;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] values, boolean leftSide,
                           float left, float right, float top, float bottom, float yMin, float scaleY) {
        float gap = LABEL_GAP_DP * density;
        float x = leftSide ? left : right;
        textPaint.setTextSize(axis.getTextSize() * density);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float baselineShift = -(textPaint.ascent() + textPaint.descent()) / 2f;
        for (float v : values) {
            float py = bottom - (v - yMin) * scaleY;
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(left, py, right, py, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                canvas.drawText(axis.getFormattedLabel(v), leftSide ? x - gap : x + gap, py + baselineShift, textPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            canvas.drawLine(x, top, x, bottom, paint);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
    }
}
