// Stand-in for the R class of com.stepstone.stepper (android-material-stepper), which is not served here.
// The stepper's resources (layout/ms_stepper_layout.xml and the ms_* strings) are part of the app's
// resources, so these fields are the app's ids.
package com.stepstone.stepper;

public final class R {

    public static final class id {
        public static final int ms_stepPager = com.zalladex.grammarlib.R.id.ms_stepPager;
        public static final int stepPagerProgressBar = com.zalladex.grammarlib.R.id.stepPagerProgressBar;
        public static final int ms_stepTitle = com.zalladex.grammarlib.R.id.ms_stepTitle;
        public static final int ms_stepPrevButton = com.zalladex.grammarlib.R.id.ms_stepPrevButton;
        public static final int ms_stepNextButton = com.zalladex.grammarlib.R.id.ms_stepNextButton;
        public static final int ms_stepCompleteButton = com.zalladex.grammarlib.R.id.ms_stepCompleteButton;
    }

    public static final class layout {
        public static final int ms_stepper_layout = com.zalladex.grammarlib.R.layout.ms_stepper_layout;
    }

    public static final class string {
        public static final int ms_step_title = com.zalladex.grammarlib.R.string.ms_step_title;
    }
}
