/*
 * Runs a six-step creation wizard for a study plan. A StepperLayout shows the steps from
 * TestPlanCreateWizardAdapter, and each step fragment hands its value to this activity through a
 * setter when Next is pressed. onCompleted, fired by the stepper's final button, assembles an
 * ACTIVE TestPlan from those stored values. createPlan then runs plan.create() off the main thread
 * behind a progress overlay, and back on the main looper it sets up the notification alarm, checks
 * notification permission and closes the screen.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationEventReceiver;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.NotificationPermissionManager;
import com.zalladex.grammarlib.config.enums.EnumDayOfWeek;
import com.zalladex.grammarlib.config.enums.EnumStudyStrategy;
import com.zalladex.grammarlib.config.enums.EnumTestPlanStatus;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.TestPlan;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TestPlanCreateWizardActivity extends BaseActivity implements StepperLayout.StepperListener {

    private TextView tProgressBarText;
    private RelativeLayout progressBarHolder;
    private StepperLayout mStepperLayout;

    /**
     * Wizard answers, filled by the step fragments' setters. All must be set before onCompleted,
     * since dataDateStart is dereferenced there.
     */
    private String dataPlanName;
    private List<QuestionSet> dataQuestionSetList;
    private Calendar dataDateStart;
    private List<EnumDayOfWeek> dataLearningDays;
    private EnumStudyStrategy dataStrategy;
    private int dataDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        // Sets up in-app purchase handling, which Step1's item clicks use through
        // checkProductAndOpenCart.
        initInapp(false);
        setContentView(R.layout.activity_testplan_create_wizard);

        getMyActionBar().setDisplayHomeAsUpEnabled(true);

        mStepperLayout = findViewById(R.id.StepperLayout);
        mStepperLayout.setAdapter(new TestPlanCreateWizardAdapter(getSupportFragmentManager(), this));
        mStepperLayout.setListener(this);

        progressBarHolder = findViewById(R.id.ProgressBarHolder);

        tProgressBarText = findViewById(R.id.ProgressBarText);
        tProgressBarText.setTypeface(AppLib.typefaceBold);
        // The overlay text is set once here and shown only while createPlan runs.
        tProgressBarText.setText(getString(R.string.t_please_wait) + "\n" + getString(R.string.t_plan_being_created));
    }

    @Override
    public void onCompleted(View completeButton) {

        TestPlan plan = new TestPlan();
        plan.setName(this.dataPlanName);
        plan.setStatus(EnumTestPlanStatus.ACTIVE);
        // The start date is stored in seconds, e.g. 1,700,000,123,456 ms becomes 1,700,000,123
        // through integer division.
        plan.setDateStart(this.dataDateStart.getTimeInMillis()/1000);
        plan.setWeekDays(this.dataLearningDays);
        plan.setLearningDaysCount(this.dataDuration);
        plan.setStrategy(this.dataStrategy);
        plan.setQuestionSets(this.dataQuestionSetList);

        createPlan(plan);
    }

    private void createPlan(TestPlan plan){
        // The overlay covers the wizard until the background task posts back.
        progressBarHolder.setVisibility(View.VISIBLE);

        // A new single-thread executor is made for each call; shut down once its one task is
        // queued, its thread ends when the task is done.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // A handler on the main looper brings the follow-up work back to the UI thread, which view
        // changes and dialogs require.
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            plan.create();
            // These steps run only after plan.create() returns, so the alarm is set up with the
            // new plan already created.
            handler.post(() -> {
                progressBarHolder.setVisibility(View.GONE);
                NotificationEventReceiver.setupAlarm(AppLib.getContext());
                NotificationPermissionManager.showRelevantDialogIfPermissionNotEnabled(this);
                finishWithAnim();
            });
        });
        executor.shutdown();

    }



    @Override
    public void onError(VerificationError verificationError) {
        // Shows the message of whichever step failed verifyStep, e.g. Step1's error for no
        // selected topics.
        ToastHandler.showToast(this, verificationError.getErrorMessage(), Toast.LENGTH_SHORT);
    }

    @Override
    public void onStepSelected(int newStepPosition) {

    }

    @Override
    public void onReturn() {
        // Leaving from the first step closes the wizard with no plan created.
        finish();
    }

    public void setDataQuestionSetList(List<QuestionSet> dataQuestionSetList) {
        this.dataQuestionSetList = dataQuestionSetList;
    }

    public void setDataDateStart(Calendar dataDateStart) {
        this.dataDateStart = dataDateStart;
    }

    public void setDataLearningDays(List<EnumDayOfWeek> dataLearningDays) {
        this.dataLearningDays = dataLearningDays;
    }

    public void setDataDuration(int dataDuration) {
        this.dataDuration = dataDuration;
    }

    public void setDataStrategy(EnumStudyStrategy dataStrategy) {
        this.dataStrategy = dataStrategy;
    }

    public void setDataPlanName(String dataPlanName) {
        this.dataPlanName = dataPlanName;
    }
}
