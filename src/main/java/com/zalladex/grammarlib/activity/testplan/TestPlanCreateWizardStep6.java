/*
 * Final wizard step that asks for the plan name and refuses to finish while the trimmed name is
 * empty. On completion it hands the trimmed name to the hosting wizard activity, then tells the
 * stepper the wizard is done.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

public class TestPlanCreateWizardStep6 extends Fragment implements Step, BlockingStep {

    EditText ePlanName;
    private static final int DEFAULT_TEST_STRATEGY = 1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_testplan_create_wizard_step6, container, false);

        ((TextView)v.findViewById(R.id.TextStepDesc)).setTypeface(AppLib.typefaceNormal);
        ePlanName = v.findViewById(R.id.EditTextPlanName);
        ePlanName.setTypeface(AppLib.typefaceNormal);

        return v;
    }

    @Override
    public void onSelected() {
    }

    @Nullable
    @Override
    public VerificationError verifyStep() {
        // Trimming first means a name made only of spaces counts as empty, so "   " is rejected
        // just like an empty field.
        if (ePlanName.getText().toString().trim().equals("")) {
            return new VerificationError(getString(R.string.msg_test_plan_name_not_entered));
        }
        return null;
    }

    @Override
    public void onError(@NonNull VerificationError error) {
    }

    /**
     * Nothing happens on Next here. The name is stored in onCompleteClicked, which also finishes
     * the wizard.
     */
    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
    }

    /**
     * Uses the same trim as verifyStep, so the stored name matches the text that passed the check
     * and has no leading or trailing spaces.
     */
    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
        // get name
        String planName = ePlanName.getText().toString().trim();

        // set to parent activity
        ((TestPlanCreateWizardActivity) this.getActivity()).setDataPlanName(planName);

        // complete
        callback.complete();
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        callback.goToPrevStep();
    }
}
