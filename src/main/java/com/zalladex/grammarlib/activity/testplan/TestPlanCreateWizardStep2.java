/*
 * Second wizard step: the user chooses the plan's start date. A read-only text field shows the
 * date in the short format of LangManager's original locale and opens a DatePickerDialog when
 * tapped. The picked year, month and day are written into a Calendar that starts at the current
 * time. verifyStep rejects a date before Helper.getTodayDateWithoutTime(), and Next passes the
 * Calendar to TestPlanCreateWizardActivity.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.lib.Helper;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import java.text.DateFormat;
import java.util.Calendar;

public class TestPlanCreateWizardStep2 extends Fragment implements Step, BlockingStep {

    private EditText etDateStart;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Starts at the moment the fragment is created. Only year, month and day are changed later, so
     * its time of day stays that of creation.
     */
    private Calendar myCalendar = Calendar.getInstance();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_testplan_create_wizard_step2, container, false);
        TextView tStepDesc = v.findViewById(R.id.TextStepDesc);
        tStepDesc.setTypeface(AppLib.typefaceNormal);

        dateSetListener =
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // DatePicker months are 0-based like Calendar.MONTH, so monthOfYear is
                        // stored unchanged, e.g. 0 for January.
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateLabel();
                    }
                };

        etDateStart = v.findViewById(R.id.EditTextDateStart);
        etDateStart.setTypeface(AppLib.typefaceNormal);
        // TYPE_NULL keeps the soft keyboard from opening, so the date can be changed only through
        // the picker.
        etDateStart.setInputType(InputType.TYPE_NULL);
        etDateStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCalendar();
            }
        });
        // Shows the starting date, today, before any pick.
        updateLabel();
        return v;
    }

    @Override
    public VerificationError verifyStep() {
        // The step fails when today's value from Helper.getTodayDateWithoutTime() falls after the
        // chosen moment, e.g. picking yesterday.
        if(Helper.getTodayDateWithoutTime().after(myCalendar.getTime())){
            return new VerificationError(getString(R.string.msg_test_plan_date_invalid_before));
        }

        return null;
    }

    private void updateLabel() {
        DateFormat dateFormat = DateFormat.getDateInstance(
                DateFormat.SHORT,
                LangManager.getOriginalLocale()
        );

        etDateStart.setText(dateFormat.format(myCalendar.getTime()));
    }

    private void showCalendar(){
        // The dialog opens on the currently chosen date rather than always on today.
        new DatePickerDialog(
                getActivity(),
                dateSetListener,
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
        ).show();
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onError(@NonNull VerificationError e) {

    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        TestPlanCreateWizardActivity parent = (TestPlanCreateWizardActivity)getActivity();
        // Passes this fragment's Calendar object itself, so a date picked after returning to this
        // step also changes what the activity holds.
        parent.setDataDateStart(myCalendar);
        callback.goToNextStep();
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {

    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        // Unlike Step1, this step handles Back by moving to the previous step.
        callback.goToPrevStep();
    }
}
