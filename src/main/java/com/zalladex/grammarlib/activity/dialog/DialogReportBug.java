/*
 * Bug-report dialog built on DialogYesNo that adds a text box for the description. The constructor
 * sets the inherited title, message and icon, loads the bug-report layout and runs buildView.
 * buildView binds the text box after the standard header, message and buttons.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.zalladex.grammarlib.R;

////////////////////////////////////////////////////////////////////////////////////////////////////
//
//  class DialogReportBug
//
////////////////////////////////////////////////////////////////////////////////////////////////////
public class DialogReportBug extends DialogYesNo implements View.OnClickListener {

    private EditText eBugDescription;

    //====================================================================================================
    // public DialogReportBug(Context context, String title, String message, int iconResource)
    //====================================================================================================
    public DialogReportBug(Context context, String title, String message, int iconResource) {
        // The theme-only parent constructor loads no layout, so the fields must be set before
        // buildView reads them, and setContentView must come before any findViewById.
        super(context, R.style.MyDialog);
        this.title = title;
        this.message = message;
        this.titleIconResource = iconResource;

        setContentView(R.layout.dialog_bug_report);
        buildView();
    }

    //====================================================================================================
    // protected void buildView()
    //====================================================================================================
    @Override
    protected void buildView() {
        super.buildView();
        // The bug-report layout must contain EditTextBugDescription as well as every view the
        // parent buildView looks up.
        eBugDescription = findViewById(R.id.EditTextBugDescription);
    }

    /**
     * Returns what the user typed, possibly empty.
     */
    public String getBugDescription() {
        return eBugDescription.getText().toString();
    }

}
