// Stand-in for com.github.mikephil.charting.components.Legend (MPAndroidChart 3.x), which is not served
// here: when enabled, LineChart draws a colour square and the label of each labelled data set.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
