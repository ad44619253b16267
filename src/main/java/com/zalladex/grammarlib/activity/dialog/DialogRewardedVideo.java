/*
 * Dialog offering to play a rewarded video, with a play image, a No button and a do-not-show-again
 * checkbox. Either choice first stores the checkbox opt-out in PrefManager, then reports true for
 * play or false for No to the listener and dismisses the dialog. The checkbox is hidden once the
 * opt-out preference is already set.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.PrefManager;

public class DialogRewardedVideo extends Dialog implements View.OnClickListener {

    public interface OnButtonClickListener {
        void OnButtonClick(boolean yes);
    }

    protected OnButtonClickListener listener;
    private CheckBox chckShowDialogAgain;

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public DialogRewardedVideo(Context context){
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_rewarded_video);
        buildView(context);
    }

    protected void buildView(Context context) {

        TextView textTitle = findViewById(R.id.TextRewardedVideoTitle);
        textTitle.setTypeface(AppLib.typefaceNormal);

        TextView textDesc = findViewById(R.id.TextRewardedVideoDesc);
        textDesc.setTypeface(AppLib.typefaceNormal);

        TextView buttonNo = findViewById(R.id.ButtonNo);
        buttonNo.setTypeface(AppLib.typefaceNormal);
        buttonNo.setOnClickListener(this);

        chckShowDialogAgain = findViewById(R.id.ChckShowNextTime);
        chckShowDialogAgain.setTypeface(AppLib.typefaceLite);

        ImageView imgPlayVideo = findViewById(R.id.ImgPlayVideo);
        imgPlayVideo.setOnClickListener(this);

        // Hidden when the opt-out is already stored, so the checkbox is offered only until the
        // user has opted out once.
        if (PrefManager.getInstance().getNotShowRewardedVideoDialog()) {
            chckShowDialogAgain.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener, a tap on the play image does nothing and the dialog stays open.
        if (v.getId() == R.id.ImgPlayVideo) {
            if (listener != null) {
                setDoNotShowAgain();
                listener.OnButtonClick(true);
                dismiss();
            }
        } else if (v.getId() == R.id.ButtonNo) {
            // The preference is written before the listener runs, so the listener already sees the
            // stored opt-out.
            setDoNotShowAgain();
            listener.OnButtonClick(false);
            dismiss();
        }
    }

    /**
     * Only ever sets the opt-out; leaving the box unchecked never clears an earlier choice.
     */
    private void setDoNotShowAgain() {
        if (chckShowDialogAgain.isChecked()) {
            PrefManager.getInstance().setNotShowRewardedVideoDialog(true);
        }
    }

    /**
     * Dismisses the dialog whenever it reaches onStop.
     */
    @Override
    public void onStop() {
        dismiss();
    }
}
