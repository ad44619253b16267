// Stand-in for com.stepstone.stepper.adapter.AbstractFragmentStepAdapter (android-material-stepper),
// which is not served here: makes the steps, which are fragments, and shows one at a time. Each step is
// made once, when first shown, and kept (hidden) while another one is shown, so it keeps its input.
package com.stepstone.stepper.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.viewmodel.StepViewModel;

public abstract class AbstractFragmentStepAdapter {

    private static final String TAG_PREFIX = "ms_step:";

    private final FragmentManager mFragmentManager;
    protected final Context context;

    public AbstractFragmentStepAdapter(FragmentManager fm, Context context) {
        this.mFragmentManager = fm;
        this.context = context;
    }

    /** @return the step at the position, which must be a Fragment */
    public abstract Step createStep(int position);

    public abstract int getCount();

    public abstract StepViewModel getViewModel(int position);

    /** Shows the step at the position in the container view, hiding the others, and returns it. */
    public Step showStep(int containerViewId, int position) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        Fragment shown = null;
        for (int i = 0; i < getCount(); i++) {
            Fragment fragment = mFragmentManager.findFragmentByTag(TAG_PREFIX + i);
            if (i == position) {
                if (fragment == null) {
                    fragment = (Fragment) createStep(i);
                    transaction.add(containerViewId, fragment, TAG_PREFIX + i);
                } else {
                    transaction.show(fragment);
                }
                shown = fragment;
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commitNow();
        return (Step) shown;
    }
}
