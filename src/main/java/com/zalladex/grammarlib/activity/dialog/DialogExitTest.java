/*
 * Shows a title-less exit confirmation as a dialog fragment with Cancel and OK buttons, inflating
 * its layout in onCreateView and routing both buttons to this fragment's onClick. A click is
 * passed to the registered listener as false for Cancel or true for OK, after a 500 ms debounce;
 * the fragment itself never dismisses the dialog.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;

public class DialogExitTest extends AbstractDialogFragment implements View.OnClickListener {

    public interface OnButtonClickListener {
        void OnButtonClick(boolean yes);
    }

    /**
     * Typed as the DialogYesNo callback, so callers register the same listener type they use with
     * DialogYesNo; until setOnButtonClickListener is called it is null and clicks are not passed
     * on.
     */
    protected DialogYesNo.OnButtonClickListener listener;
    private Button bCancel, bOK;

    public void setOnButtonClickListener(DialogYesNo.OnButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_exit_test, container, false);

        //hide the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //make visible the transparent rounded corners
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        buildView(view);

        return view;
    }

    private void buildView(View view) {
        TextView tDialogMessage = view.findViewById(R.id.TextViewDialogMessage);
        tDialogMessage.setTypeface(AppLib.typefaceBold);

        bCancel = view.findViewById(R.id.ButtonCancel);
        bCancel.setTypeface(AppLib.typefaceBold);
        bCancel.setOnClickListener(this);

        bOK = view.findViewById(R.id.ButtonOK);
        bOK.setTypeface(AppLib.typefaceBold);
        bOK.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies the MyDialogAnimation style as the window's enter and exit animations once the
        // dialog window and its attributes exist.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.MyDialogAnimation;
    }

    @Override
    public void onClick(View v) {
        // Debounce: a click under 500 ms after the last accepted one is dropped. For example, if a
        // click is accepted at 10000 ms, a tap at 10300 ms returns here, while one at 10600 ms
        // goes through and becomes the new reference time.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        int id = v.getId();
        if (id == R.id.ButtonCancel) {
            if (this.listener != null) this.listener.OnButtonClick(false);
        } else if (id == R.id.ButtonOK) {
            if (this.listener != null) this.listener.OnButtonClick(true);
        }
    }
}
