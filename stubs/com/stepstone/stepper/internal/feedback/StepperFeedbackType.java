// Stand-in for com.stepstone.stepper.internal.feedback.StepperFeedbackType (android-material-stepper),
// which is not served here: how a stepper shows that it is busy.
package com.stepstone.stepper.internal.feedback;

public interface StepperFeedbackType {

    void showProgress(String progressMessage);

    void hideProgress();
}
