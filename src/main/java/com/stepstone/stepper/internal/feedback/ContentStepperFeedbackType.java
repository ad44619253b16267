/*
 * Shows step-loading feedback inside the stepper content: the constructor looks up the pager and
 * its progress bar in the given layout, showProgress reveals the bar and fades the pager to half
 * opacity over 200 ms, and hideProgress reverses both.
 */
package com.stepstone.stepper.internal.feedback;

import android.view.View;
import android.widget.ProgressBar;

import com.stepstone.stepper.R;
import com.stepstone.stepper.StepperLayout;

public class ContentStepperFeedbackType implements StepperFeedbackType {

    private final View mPager;
    private final ProgressBar mPagerProgressBar;

    public ContentStepperFeedbackType(StepperLayout stepperLayout) {
        mPager = stepperLayout.findViewById(R.id.ms_stepPager);
        mPagerProgressBar = stepperLayout.findViewById(R.id.stepPagerProgressBar);
    }

    @Override
    public void showProgress(String message) {
        // The message argument is not displayed; only the bar and the fade show progress.
        mPagerProgressBar.setVisibility(View.VISIBLE);
        mPager.animate().alpha(0.5f).setDuration(200);
    }

    @Override
    public void hideProgress() {
        mPagerProgressBar.setVisibility(View.GONE);
        mPager.animate().alpha(1f).setDuration(200);
    }
}
