// Stand-in for com.stepstone.stepper.BlockingStep (android-material-stepper), which is not served here:
// a step that decides itself, through the given callback, when the stepper goes on, back or completes.
package com.stepstone.stepper;

public interface BlockingStep extends Step {

    void onNextClicked(StepperLayout.OnNextClickedCallback callback);

    void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback);

    void onBackClicked(StepperLayout.OnBackClickedCallback callback);
}
