/*
 * Feedback dialog built on DialogYesNo that adds a text box. The constructor fills the inherited
 * title, message and icon fields, loads the feedback layout and runs buildView, after which
 * getFeedback reads whatever the user typed.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.zalladex.grammarlib.R;

////////////////////////////////////////////////////////////////////////////////////////////////////
//
//  class DialogFeedback
//
////////////////////////////////////////////////////////////////////////////////////////////////////
public class DialogFeedback extends DialogYesNo implements View.OnClickListener {

    private EditText eFeedback;

    //====================================================================================================
    // public DialogFeedback(Context context, String title, String message, int iconResource)
    //====================================================================================================
    public DialogFeedback(Context context, String title, String message, int iconResource) {
        // The theme-only parent constructor loads no layout, so the fields below must be assigned
        // before buildView reads them, and setContentView must come before any findViewById.
        super(context, R.style.MyDialog);
        this.title = title;
        this.message = message;
        this.titleIconResource = iconResource;

        setContentView(R.layout.dialog_feedback);
        buildView();
    }

    //====================================================================================================
    // protected void buildView()
    //====================================================================================================
    @Override
    protected void buildView() {
        super.buildView();
        // The feedback layout must contain EditTextFeedback; the parent buildView has already
        // bound the title, message, icon and both buttons.
        eFeedback = findViewById(R.id.EditTextFeedback);
    }

    /**
     * Returns the current text as typed, possibly empty and not trimmed.
     */
    public String getFeedback() {
        return eFeedback.getText().toString();
    }

}
