/*
 * Collects the study days for a new test plan as one wizard step. onCreateView wires up seven day
 * checkboxes, and each toggle restyles only the box that changed. verifyStep holds the stepper
 * here while no box is checked. onNextClicked turns the checked boxes into a list of EnumDayOfWeek
 * values, hands it to the hosting TestPlanCreateWizardActivity and then advances. The checkbox
 * fields are assigned only in onCreateView, so verifyStep, onNextClicked and onCheckedChanged all
 * depend on the view having been created first.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.enums.EnumDayOfWeek;
import com.zalladex.grammarlib.lib.Helper;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import java.util.ArrayList;
import java.util.List;

public class TestPlanCreateWizardStep3 extends Fragment implements Step, BlockingStep, CompoundButton.OnCheckedChangeListener {

    /**
     * One box per weekday, assigned in onCreateView. They are the only state this step keeps, and
     * the day list is rebuilt from their checked state each time Next is pressed.
     */
    private CheckBox chckMon, chckTue, chckWed, chckThu, chckFri, chckSat, chckSun;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_testplan_create_wizard_step3, container, false);

        ((TextView)v.findViewById(R.id.TextStepDesc)).setTypeface(AppLib.typefaceNormal);
        // The light typeface is the one setChckView uses for an unchecked box. The listener fires
        // only on later changes, so the style is not recomputed from any checked state the layout
        // starts with.
        chckMon = v.findViewById(R.id.ChckMon);
        chckMon.setTypeface(AppLib.typefaceLite);
        chckMon.setOnCheckedChangeListener(this);
        chckTue = v.findViewById(R.id.ChckTue);
        chckTue.setTypeface(AppLib.typefaceLite);
        chckTue.setOnCheckedChangeListener(this);
        chckWed = v.findViewById(R.id.ChckWed);
        chckWed.setTypeface(AppLib.typefaceLite);
        chckWed.setOnCheckedChangeListener(this);
        chckThu = v.findViewById(R.id.ChckThu);
        chckThu.setTypeface(AppLib.typefaceLite);
        chckThu.setOnCheckedChangeListener(this);
        chckFri = v.findViewById(R.id.ChckFri);
        chckFri.setTypeface(AppLib.typefaceLite);
        chckFri.setOnCheckedChangeListener(this);
        chckSat = v.findViewById(R.id.ChckSat);
        chckSat.setTypeface(AppLib.typefaceLite);
        chckSat.setOnCheckedChangeListener(this);
        chckSun = v.findViewById(R.id.ChckSun);
        chckSun.setTypeface(AppLib.typefaceLite);
        chckSun.setOnCheckedChangeListener(this);

        return v;
    }

    @Override
    public void onSelected() {
    }

    @Nullable
    @Override
    public VerificationError verifyStep() {
        // At least one day must be checked. With none checked, the returned error keeps the
        // stepper on this step; returning null lets it move on.
        if (!(chckMon.isChecked() || chckTue.isChecked() || chckWed.isChecked() || chckThu.isChecked() ||
                chckFri.isChecked() || chckSat.isChecked() || chckSun.isChecked())) {
            return new VerificationError(getString(R.string.msg_test_plan_no_days_selected));
        }
        return null;
    }

    @Override
    public void onError(@NonNull VerificationError error) {
    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {

        // set to parent activity
        List<EnumDayOfWeek> list = new ArrayList<>();
        // Days are added in fixed Monday-to-Sunday order, not the order they were clicked. For
        // example, checking Friday and then Tuesday yields [Tuesday, Friday].
        if (chckMon.isChecked()) { list.add(EnumDayOfWeek.Monday); }
        if (chckTue.isChecked()) { list.add(EnumDayOfWeek.Tuesday); }
        if (chckWed.isChecked()) { list.add(EnumDayOfWeek.Wednesday); }
        if (chckThu.isChecked()) { list.add(EnumDayOfWeek.Thursday); }
        if (chckFri.isChecked()) { list.add(EnumDayOfWeek.Friday); }
        if (chckSat.isChecked()) { list.add(EnumDayOfWeek.Saturday); }
        if (chckSun.isChecked()) { list.add(EnumDayOfWeek.Sunday); }

        ((TestPlanCreateWizardActivity) this.getActivity()).setDataLearningDays(list);

        // Advance only after the day list has been stored on the activity, so the activity already
        // holds the days when the next step is shown.
        callback.goToNextStep();
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        callback.goToPrevStep();
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
    }

    /**
     * A checked box gets white text and the bold typeface; an unchecked one gets the main text
     * colour and the light typeface it was given at creation.
     */
    private void setChckView(CheckBox chckView, boolean isChecked) {
        if (isChecked) {
            chckView.setTextColor(Helper.getColor(getContext(), R.color.white));
            chckView.setTypeface(AppLib.typefaceBold);
        } else {
            chckView.setTextColor(Helper.getColor(getContext(), R.color.text_main));
            chckView.setTypeface(AppLib.typefaceLite);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // Matches the changed button's view id to its field so only that one box is restyled. An
        // id outside the seven is ignored.
        int id = view.getId();
        if (id == R.id.ChckMon) { setChckView(chckMon, isChecked); }
        else if (id == R.id.ChckTue) { setChckView(chckTue, isChecked); }
        else if (id == R.id.ChckWed) { setChckView(chckWed, isChecked); }
        else if (id == R.id.ChckThu) { setChckView(chckThu, isChecked); }
        else if (id == R.id.ChckFri) { setChckView(chckFri, isChecked); }
        else if (id == R.id.ChckSat) { setChckView(chckSat, isChecked); }
        else if (id == R.id.ChckSun) { setChckView(chckSun, isChecked); }
    }
}
