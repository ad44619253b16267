// Stand-in for com.github.mikephil.charting.components.Description (MPAndroidChart 3.x), which is not
// served here. The code gives it no text, so there is nothing to draw, on or off.
package com.github.mikephil.charting.components;

public class Description {

    /**
     * Ignored; MPAndroidChart draws its text when enabled.
     */
    public void setEnabled(boolean enabled) {
    }
}
