/*
 * Supplies the creation wizard's six steps to the StepperLayout, by position. createStep maps
 * positions 0 to 5 to TestPlanCreateWizardStep1 through Step6 and gives each fragment its position
 * in an argument bundle. getViewModel gives the title shown for the same positions, in the same
 * order: subject, start date, days, duration, strategy and name.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.Constants;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

public class TestPlanCreateWizardAdapter extends AbstractFragmentStepAdapter {

    /**
     * Must match the number of cases in createStep and getViewModel, since the stepper asks for
     * positions 0 to getCount()-1.
     */
    private static final int STEPS_COUNT = 6;

    public TestPlanCreateWizardAdapter(@NonNull FragmentManager fm, @NonNull Context context) {
        super(fm, context);
    }

    @Override
    public Step createStep(int position) {
        Step step = null;
        // Position n yields StepN+1. Only 0 to 5 produce a step.
        switch (position) {
            case 0:
                step = new TestPlanCreateWizardStep1();
                break;
            case 1:
                step = new TestPlanCreateWizardStep2();
                break;
            case 2:
                step = new TestPlanCreateWizardStep3();
                break;
            case 3:
                step = new TestPlanCreateWizardStep4();
                break;
            case 4:
                step = new TestPlanCreateWizardStep5();
                break;
            case 5:
                step = new TestPlanCreateWizardStep6();
                break;
        }

        Bundle b = new Bundle();
        // Each step receives its own index under BUNDLE_POSITION_ID, e.g. position 2 (Step3) gets
        // 2.
        b.putInt(Constants.BUNDLE_POSITION_ID, position);

        ((Fragment)step).setArguments(b);

        return step;
    }


    @Override
    public int getCount() {
        return STEPS_COUNT;
    }


    @NonNull
    @Override
    public StepViewModel getViewModel(@IntRange(from = 0) int position) {
        @StringRes int titleResourceId = 0;
        // Titles follow the same position order as createStep, so each step has a matching title.
        switch (position) {
            case 0:
                titleResourceId = R.string.t_testplan_create_select_subject;
                break;
            case 1:
                titleResourceId = R.string.t_testplan_create_start_date;
                break;
            case 2:
                titleResourceId = R.string.t_testplan_create_days;
                break;
            case 3:
                titleResourceId = R.string.t_testplan_create_duration;
                break;
            case 4:
                titleResourceId = R.string.t_testplan_create_study_strategy;
                break;
            case 5:
                titleResourceId = R.string.t_testplan_create_name;
                break;
        }

        return new StepViewModel.Builder(context)
                .setTitle(context.getString(titleResourceId))
                .create();
    }
}
