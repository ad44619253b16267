// Stand-in for com.github.mikephil.charting.components.XAxis (MPAndroidChart 3.x), which is not served
// here: the horizontal axis, with its labels above or below the chart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /**
     * Only these two, unlike MPAndroidChart's five.
     */
    public enum XAxisPosition {
        TOP,
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private float labelRotationAngle;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    /** Degrees the labels are turned by, e.g. -90 reads bottom-up. */
    public void setLabelRotationAngle(float labelRotationAngle) {
        this.labelRotationAngle = labelRotationAngle;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public float getLabelRotationAngle() {
        return labelRotationAngle;
    }
}
