// Stand-in for com.github.mikephil.charting.components.YAxis (MPAndroidChart 3.x), which is not served
// here: a vertical axis at the left or right of the chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
