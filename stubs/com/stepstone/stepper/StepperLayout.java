// Stand-in for com.stepstone.stepper.StepperLayout (android-material-stepper), which is not served here:
// shows one step of its adapter at a time, with the step's title and Back / Next / Complete buttons.
// Before going on or completing it asks the step to verify itself and reports a failure to the step and
// the listener; a BlockingStep is then handed the callback that moves on, goes back or completes.
package com.stepstone.stepper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;

public class StepperLayout extends LinearLayout {

    public interface StepperListener {

        void onCompleted(View completeButton);

        void onError(VerificationError verificationError);

        void onStepSelected(int newStepPosition);

        /** Back was asked for on the first step. */
        void onReturn();
    }

    public class OnNextClickedCallback {

        public void goToNextStep() {
            if (mCurrentStepPosition < mAdapter.getCount() - 1) {
                onUpdate(mCurrentStepPosition + 1);
            }
        }
    }

    public class OnBackClickedCallback {

        public void goToPrevStep() {
            if (mCurrentStepPosition <= 0) {
                mListener.onReturn();
                return;
            }
            onUpdate(mCurrentStepPosition - 1);
        }
    }

    public class OnCompleteClickedCallback {

        public void complete() {
            mListener.onCompleted(mCompleteButton);
        }
    }

    private final TextView mTitle;
    private final View mBackButton;
    private final View mNextButton;
    private final View mCompleteButton;
    private AbstractFragmentStepAdapter mAdapter;
    /**
     * Null until setListener in this stub, unlike the library, which starts with a no-op listener;
     * here a failed verify, Complete, or Back on the first step throws before setListener is
     * called.
     */
    private StepperListener mListener;
    private int mCurrentStepPosition;
    private Step mCurrentStep;

    public StepperLayout(Context context) {
        this(context, null);
    }

    public StepperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.ms_stepper_layout, this);
        mTitle = findViewById(R.id.ms_stepTitle);
        mBackButton = findViewById(R.id.ms_stepPrevButton);
        mNextButton = findViewById(R.id.ms_stepNextButton);
        mCompleteButton = findViewById(R.id.ms_stepCompleteButton);
        mBackButton.setOnClickListener(v -> onBack());
        mNextButton.setOnClickListener(v -> onNext());
        mCompleteButton.setOnClickListener(v -> onComplete());
    }

    /** Shows the adapter's first step. */
    public void setAdapter(AbstractFragmentStepAdapter adapter) {
        mAdapter = adapter;
        onUpdate(0);
    }

    public void setListener(StepperListener listener) {
        mListener = listener;
    }

    private void onNext() {
        Step step = mCurrentStep;
        if (verify(step)) {
            return;
        }
        OnNextClickedCallback callback = new OnNextClickedCallback();
        if (step instanceof BlockingStep) {
            ((BlockingStep) step).onNextClicked(callback);
        } else {
            callback.goToNextStep();
        }
    }

    private void onComplete() {
        Step step = mCurrentStep;
        if (verify(step)) {
            return;
        }
        OnCompleteClickedCallback callback = new OnCompleteClickedCallback();
        if (step instanceof BlockingStep) {
            ((BlockingStep) step).onCompleteClicked(callback);
        } else {
            callback.complete();
        }
    }

    private void onBack() {
        Step step = mCurrentStep;
        OnBackClickedCallback callback = new OnBackClickedCallback();
        if (step instanceof BlockingStep) {
            ((BlockingStep) step).onBackClicked(callback);
        } else {
            callback.goToPrevStep();
        }
    }

    /** @return true when the step refused to be left */
    private boolean verify(Step step) {
        VerificationError error = step.verifyStep();
        if (error == null) {
            return false;
        }
        step.onError(error);
        mListener.onError(error);
        return true;
    }

    private void onUpdate(int position) {
        mCurrentStepPosition = position;
        mCurrentStep = mAdapter.showStep(R.id.ms_stepPager, position);
        int count = mAdapter.getCount();
        mTitle.setText(getContext().getString(R.string.ms_step_title, position + 1, count,
                mAdapter.getViewModel(position).getTitle()));
        mBackButton.setVisibility(position > 0 ? VISIBLE : INVISIBLE);
        mNextButton.setVisibility(position < count - 1 ? VISIBLE : GONE);
        mCompleteButton.setVisibility(position < count - 1 ? GONE : VISIBLE);
        mCurrentStep.onSelected();
        // The listener is usually set just after the adapter, so the first step is not announced.
        if (mListener != null) {
            mListener.onStepSelected(position);
        }
    }
}
