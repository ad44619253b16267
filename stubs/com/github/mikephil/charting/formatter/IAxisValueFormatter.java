// Stand-in for com.github.mikephil.charting.formatter.IAxisValueFormatter (MPAndroidChart 3.x), which is
// not served here: gives the label text for an axis value.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
