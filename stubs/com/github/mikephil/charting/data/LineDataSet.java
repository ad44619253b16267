// Stand-in for com.github.mikephil.charting.data.LineDataSet (MPAndroidChart 3.x), which is not served
// here: the entries of one line and how LineChart draws them (sizes in dp).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

/**
 * Holds one line's entries, label and drawing settings, which LineChart reads on every draw, so a
 * changed setting shows only at the chart's next redraw.
 */
public class LineDataSet {

    /**
     * Only two of MPAndroidChart's modes exist here: STEPPED and HORIZONTAL_BEZIER are absent.
     */
    public enum Mode {
        LINEAR,
        CUBIC_BEZIER
    }

    private final List<Entry> entries;
    private final String label;
    private boolean drawFilled;
    private int fillAlpha = 85;
    private int fillColor = Color.rgb(140, 234, 255);
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = Color.rgb(140, 234, 255);
    private float circleRadius = 8f;
    private float lineWidth = 2.5f;
    private float valueTextSize = 17f;
    private boolean drawIcons = true;
    private boolean drawValues = true;
    private Mode mode = Mode.LINEAR;
    private MPPointF iconsOffset = new MPPointF(0f, 0f);

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void setFillAlpha(int fillAlpha) {
        this.fillAlpha = fillAlpha;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public void setDrawIcons(boolean drawIcons) {
        this.drawIcons = drawIcons;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setIconsOffset(MPPointF iconsOffset) {
        this.iconsOffset = iconsOffset;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getColor() {
        return color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public boolean isDrawIconsEnabled() {
        return drawIcons;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public Mode getMode() {
        return mode;
    }

    public MPPointF getIconsOffset() {
        return iconsOffset;
    }
}
