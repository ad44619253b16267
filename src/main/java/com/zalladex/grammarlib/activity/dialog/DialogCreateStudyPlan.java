/*
 * Lets the user save the question sets of a test result as a named study plan. The arguments
 * bundle supplies the question set list, the test name and the grade, and onCreateView reads them
 * before buildView uses them. Creating a plan needs the full product; without it the create button
 * is disabled and a buy container forwards taps to OnUserActionListener. A successful create saves
 * the plan, schedules reminders and switches the dialog to a confirmation state. The planCreated
 * flag is reported to the inherited listener when the dialog is dismissed.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationEventReceiver;

import com.google.android.material.textfield.TextInputLayout;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.NotificationPermissionManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.TestPlan;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.util.List;

public class DialogCreateStudyPlan extends AbstractDialogFragment implements View.OnClickListener {

    private EditText ePlanName;
    private Button bCancel;
    private Button bOK;
    private Button bCreatePlan;
    private TextInputLayout tiEditText;
    private ImageView iCheckmark;
    private TextView tTestPlanDescr;
    /**
     * False until planCreated() runs; onDismiss reports this value, so cancelling sends false.
     */
    private boolean planCreated = false;

    private OnUserActionListener onUserActionListener;
    private String testName;
    private List<String> questionSetList;
    private int grade;

    public interface OnUserActionListener {
        void onBuyPremiumClick();
    }

    public void setOnUserActionListener(OnUserActionListener onUserActionListener){
        this.onUserActionListener = onUserActionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.dialog_create_study_plan, container, false);

        //remove the title for the dialog, as we have custom one
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //make the around background transparent
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // get data from parameters
        Bundle objBundle = getArguments();
        // Assumes arguments were set, and stores the serialized list under a raw cast.
        questionSetList = (List) objBundle.getSerializable(Constants.BUNDLE_OBJ_QUESTION_SET);
        testName = objBundle.getString(Constants.BUNDLE_TEST_NAME);
        grade = objBundle.getInt(Constants.BUNDLE_GRADE);

        // build view
        buildView(view);

        return view;
    }

    private void buildView(View view) {

        TextView tTestPlanTitle = view.findViewById(R.id.TextViewStudyPlanTitle);
        tTestPlanTitle.setTypeface(AppLib.typefaceBold);

        TextView tFullOnly = view.findViewById(R.id.TextViewFullOnly);
        tFullOnly.setText(getString(R.string.t_full_version_only));
        tFullOnly.setTypeface(AppLib.typefaceNormal);

        TextView tBuyFull = view.findViewById(R.id.TextViewBuyFull);
        tBuyFull.setTypeface(AppLib.typefaceBold);

        tTestPlanDescr = view.findViewById(R.id.TextViewStudyPlanDesc);
        tTestPlanDescr.setTypeface(AppLib.typefaceNormal);

        bCancel = view.findViewById(R.id.ButtonNo);
        bCancel.setTypeface(AppLib.typefaceBold);
        bCancel.setOnClickListener(this);

        bCreatePlan = view.findViewById(R.id.ButtonCreatePlan);
        bCreatePlan.setTypeface(AppLib.typefaceBold);
        bCreatePlan.setOnClickListener(this);

        bOK = view.findViewById(R.id.ButtonOK);
        bOK.setTypeface(AppLib.typefaceBold);
        bOK.setOnClickListener(this);

        ePlanName = view.findViewById(R.id.EditTextPlanName);
        ePlanName.setTypeface(AppLib.typefaceLite);
        // generate test plan name
        ePlanName.setText(testName.substring(0,Helper.min(testName.length(),50)));

        iCheckmark = view.findViewById(R.id.ImageViewCheckmark);

        tiEditText = view.findViewById(R.id.ContEditTextPlanName);

        RelativeLayout contBuyFull = view.findViewById(R.id.ContBuyFull);
        // Premium gating happens only here: without the full product the button can never be
        // enabled while this dialog is open.
        if (ProdManager.hasFullProduct()) {
            bCreatePlan.setEnabled(true);
        }else{
            bCreatePlan.setEnabled(false);
            contBuyFull.setOnClickListener(this);
            contBuyFull.setVisibility(View.VISIBLE);
        }

        TextView tPlanExists = view.findViewById(R.id.TextViewPlanExists);
        tPlanExists.setTypeface(AppLib.typefaceNormal);
        // A plan with the same question sets only shows a warning; creating a duplicate is still
        // allowed.
        if (new TestPlan().checkQSAlreadyExists(questionSetList))
            tPlanExists.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window's animation style is set here, after the dialog window exists.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.MyDialogAnimation;
    }

    @Override
    public void onClick(View v) {
        // prevent quick clicking
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        int id = v.getId();
        if (id == R.id.ButtonNo || id == R.id.ButtonOK) {
            this.dismiss();
        } else if (id == R.id.ButtonCreatePlan) {
            // The confirmation state is entered only when a name was given and the plan was saved.
            boolean bCreatedOK = createTestPlan();
            if (bCreatedOK)
                planCreated();
        } else if (id == R.id.ContBuyFull) {
            if (onUserActionListener != null)
                onUserActionListener.onBuyPremiumClick();
        }
    }

    /**
     * Creates the study plan
     * @return true - the plan was successfully created, false - no plan name was entered
     */
    private boolean createTestPlan() {
        // plan name must be entered
        if (ePlanName.getText().toString().trim().equals("")) {
            ToastHandler.showToast(getContext(), getString(R.string.msg_test_plan_name_not_entered), Toast.LENGTH_LONG);
            return false;
        }
        TestPlan objTP = new TestPlan();
        // initialize plan object
        objTP.initFromTestResult(ePlanName.getText().toString(), grade, questionSetList);
        // save plan to database
        objTP.create();
        // setup new reminders
        NotificationEventReceiver.setupAlarm(AppLib.getContext());
        NotificationPermissionManager.checkNotificationPermission(getActivity());
        return true;
    }

    /**
     * Hides every input and the cancel and create buttons so that OK is the only action left. This
     * blocks a second create from the same dialog.
     */
    private void planCreated() {
        planCreated = true;

        ePlanName.setVisibility(View.GONE);
        tiEditText.setVisibility(View.GONE);
        bCancel.setVisibility(View.GONE);
        bCreatePlan.setVisibility(View.GONE);
        bOK.setVisibility(View.VISIBLE);

        tTestPlanDescr.setText(R.string.t_test_plan_created);

        iCheckmark.setVisibility(View.VISIBLE);

        // start animated vector drawable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ((Animatable)iCheckmark.getDrawable()).start();
    }

    /**
     * Sends whether a plan was created to the listening activity / fragment
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface){
        // The listener is inherited and may be null. The message key and flag are sent on every
        // dismiss, whether by OK, cancel or outside touch.
        super.onDismiss(dialogInterface);
        // send message to interested classes
        if (listener != null)
            listener.onFragmentMessage("tag_fragment_message_plan_created",planCreated);
    }
}
