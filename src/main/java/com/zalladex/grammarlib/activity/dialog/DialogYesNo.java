/*
 * Base two-button confirmation dialog with an optional header made of a title and an icon. The
 * constructors record the title, a plain or HTML message and an icon resource, load a layout and
 * call buildView. buildView binds the text and icon views and routes both buttons to onClick,
 * which reports true for Yes or false for No to the listener and dismisses the dialog. Subclasses
 * use the theme-only constructor and do those steps themselves; the button text and visibility
 * helpers work only after buildView has run.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;

////////////////////////////////////////////////////////////////////////////////////////////////////
//
//  class DialogYesNo
//
////////////////////////////////////////////////////////////////////////////////////////////////////
public class DialogYesNo extends Dialog implements View.OnClickListener {

    public interface OnButtonClickListener {
        void OnButtonClick(boolean yes);
    }

    protected TextView tvTitle, tvMessage;
    /**
     * In buildView the plain message takes precedence over messageHtml; each constructor sets at
     * most one of them.
     */
    protected String message, title;
    protected Spanned messageHtml;
    protected ImageView icon;
    /**
     * Drawable resource id for the header icon; any value below 1 means no icon.
     */
    protected int titleIconResource;
    /**
     * Must be set before a button is tapped, because onClick calls it directly.
     */
    protected OnButtonClickListener listener;
    protected Button buttonYes, buttonNo;

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    //====================================================================================================
    // public DialogYesNo(Context context, int theme)
    //====================================================================================================
    public DialogYesNo(Context context, int theme) {
        // Sets no layout and does not call buildView; a subclass must assign the fields, set
        // content and call buildView itself, as DialogFeedback does.
        super(context, theme);
    }

    //====================================================================================================
    // public DialogYesNo(Context context, String title, String message, int iconResource)
    //====================================================================================================
    public DialogYesNo(Context context, String title, String message, int iconResource) {
        super(context, R.style.MyDialog);
        this.title = title;
        this.message = message;
        this.titleIconResource = iconResource;

        setContentView(R.layout.dialog_yes_no);
        buildView();
    }

    //====================================================================================================
    // public DialogYesNo(Context context, String title, Spanned msg, int iconResource)
    //====================================================================================================
    public DialogYesNo(Context context, String title, Spanned msg, int iconResource) {
        super(context, R.style.MyDialog);
        this.title = title;
        this.messageHtml = msg;
        this.titleIconResource = iconResource;

        setContentView(R.layout.dialog_yes_no);
        buildView();
    }

    //====================================================================================================
    // public DialogYesNo(Context context, String title, int iconResource, int customLayoutResource)
    //====================================================================================================
    public DialogYesNo(Context context, String title, int iconResource, int customLayoutResource) {
        super(context, R.style.MyDialog);
        this.title = title;
        this.titleIconResource = iconResource;

        // A positive custom layout is used as is and buildView is skipped, so the view fields stay
        // null; zero or a negative value falls back to the standard layout with the full build.
        if (customLayoutResource > 0) setContentView(customLayoutResource);
        else {
            setContentView(R.layout.dialog_yes_no);
            buildView();
        }
    }

    //====================================================================================================
    // protected void buildView()
    //====================================================================================================
    protected void buildView() {

        //BUILDS THE TEXT BASED DIALOG

        RelativeLayout layoutHeader = findViewById(R.id.DialogHeaderContainer);

        tvMessage = findViewById(R.id.TextViewDialogMessage);
        // Uses the plain string when set and the Spanned message otherwise; if neither is set, the
        // text is null.
        tvMessage.setText(message != null ? message : messageHtml);
        tvMessage.setTypeface(AppLib.typefaceLite);

        tvTitle = findViewById(R.id.DialogTitle);
        tvTitle.setTypeface(AppLib.typefaceNormal);
        tvTitle.setText(title);

        // title must be non-null here. The header is removed only when there is neither text nor
        // icon, e.g. title "" with icon 0; title "" with icon 5 keeps the header for the icon
        // alone.
        if (title.isEmpty() && titleIconResource < 1) {
            layoutHeader.setVisibility(View.GONE);
        }

        buttonYes = findViewById(R.id.ButtonYes);
        buttonYes.setOnClickListener(this);
        buttonYes.setTypeface(AppLib.typefaceBold);
        buttonNo = findViewById(R.id.ButtonNo);
        buttonNo.setOnClickListener(this);
        buttonNo.setTypeface(AppLib.typefaceBold);

        icon = findViewById(R.id.ImgTitleIcon);

        // The same threshold as the header check: ids of 1 or more show the icon, anything else
        // hides it.
        if (titleIconResource > 0) {
            icon.setImageResource(titleIconResource);
            icon.setVisibility(View.VISIBLE);
        } else icon.setVisibility(View.GONE);
    }

    //====================================================================================================
    // public void onClick(View v)
    //====================================================================================================
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ButtonYes) {
            listener.OnButtonClick(true);
            dismiss();
        } else if (v.getId() == R.id.ButtonNo) {
            listener.OnButtonClick(false);
            dismiss();
        }
    }

    /**
     * These helpers need buttonYes and buttonNo from buildView, so they work only on dialogs built
     * with the standard layout path.
     */
    public void setButtonYesText(String title) {
        buttonYes.setText(title);
    }
    public void setButtonNoText(String title) {
        buttonNo.setText(title);
    }

    public void hideButtonYes() {
        buttonYes.setVisibility(View.GONE);
    }
    public void hideButtonNo() {
        buttonNo.setVisibility(View.GONE);
    }

    /**
     * Dismisses the dialog whenever it reaches onStop.
     */
    @Override
    public void onStop() {
        dismiss();
    }
}
