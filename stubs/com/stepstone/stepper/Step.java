// Stand-in for com.stepstone.stepper.Step (android-material-stepper), which is not served here: a page of
// StepperLayout, asked to verify itself before the stepper moves on.
package com.stepstone.stepper;

public interface Step {

    /** @return null when the step may be left, else the error to report */
    VerificationError verifyStep();

    void onSelected();

    void onError(VerificationError error);
}
