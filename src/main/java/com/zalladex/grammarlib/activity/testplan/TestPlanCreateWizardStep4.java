/*
 * Lets the user pick how long a new test plan runs from a single-choice list filled from a string
 * array, with one row preselected. The chosen row index is converted to a day count and stored on
 * the hosting wizard activity before the stepper advances.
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
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

public class TestPlanCreateWizardStep4 extends Fragment implements Step, BlockingStep {

    ListView listView;
    /**
     * A list position, not a day count: getDurationDaysFromList maps position 3 to 30 days.
     */
    private static final int DEFAULT_TEST_DURATION = 3; // 30 days by default

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_testplan_create_wizard_step4, container, false);

        ((TextView)v.findViewById(R.id.TextStepDesc)).setTypeface(AppLib.typefaceNormal);
        listView = v.findViewById(R.id.ListViewOptions);
        String[] items = getResources().getStringArray(R.array.spinnerDuration);
        ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_single_choice, items);
        listView.setAdapter(adapter);
        // Because this row is preselected, getCheckedItemPosition returns 3 rather than -1 when
        // the user presses Next without touching the list.
        listView.setItemChecked(DEFAULT_TEST_DURATION, true);

        return v;
    }

    @Override
    public void onSelected() {
    }

    @Nullable
    @Override
    public VerificationError verifyStep() {
        // A negative position means no row is checked. The error then keeps the stepper on this
        // step.
        if (listView.getCheckedItemPosition() < 0) {
            return new VerificationError(getString(R.string.msg_test_plan_no_duration_selected));
        }
        return null;
    }

    @Override
    public void onError(@NonNull VerificationError error) {
    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        int selVal = getDurationDaysFromList(listView.getCheckedItemPosition());
        ((TestPlanCreateWizardActivity) this.getActivity()).setDataDuration(selVal);
        callback.goToNextStep();
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        callback.goToPrevStep();
    }

    /**
     * Maps a list position to days: positions 0 to 6 give 7, 14, 21, 30, 45, 60 and 90, and any
     * other position leaves val at 0. These values follow the row order of the spinnerDuration
     * array, so the two must change together.
     */
    private static int getDurationDaysFromList(int index) {
        int val = 0;
        switch (index) {
            case 0: val = 7; break;
            case 1: val = 14; break;
            case 2: val = 21; break;
            case 3: val = 30; break;
            case 4: val = 45; break;
            case 5: val = 60; break;
            case 6: val = 90; break;
        }
        return val;
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
    }
}
