/*
 * Lets the user choose a study strategy for a new test plan from a single-choice list and refuses
 * to move on while no row is chosen. The chosen row is converted to an EnumStudyStrategy and
 * stored on the hosting wizard activity.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.enums.EnumStudyStrategy;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

public class TestPlanCreateWizardStep5 extends Fragment implements Step, BlockingStep {

    ListView listView;
    private static final int DEFAULT_TEST_STRATEGY = 1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_testplan_create_wizard_step5, container, false);

        ((TextView)v.findViewById(R.id.TextStepDesc)).setTypeface(AppLib.typefaceNormal);
        listView = v.findViewById(R.id.ListViewOptions);
        String[] items = getResources().getStringArray(R.array.spinnerStudyStrategy);
        ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_single_choice, items);
        // No row is preselected here, so verifyStep fails until the user taps one.
        listView.setAdapter(adapter);

        return v;
    }

    @Override
    public void onSelected() {
    }

    @Nullable
    @Override
    public VerificationError verifyStep() {
        // A negative position means nothing is checked. The error keeps the stepper on this step,
        // which is what makes the array index in onNextClicked non-negative.
        if (listView.getCheckedItemPosition() < 0) {
            return new VerificationError(getString(R.string.msg_test_plan_study_strategy_not_found));
        }
        return null;
    }

    @Override
    public void onError(@NonNull VerificationError error) {
    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        // The row position indexes straight into the enum's declaration order.
        // spinnerStudyStrategy and EnumStudyStrategy must therefore list the same strategies in
        // the same order; for example, position 1 picks the second declared constant.
        EnumStudyStrategy selVal = EnumStudyStrategy.values()[listView.getCheckedItemPosition()]; // same as index
        ((TestPlanCreateWizardActivity) this.getActivity()).setDataStrategy(selVal);
        callback.goToNextStep();
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        callback.goToPrevStep();
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
    }
}
