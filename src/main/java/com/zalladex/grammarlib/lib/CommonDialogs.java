package com.zalladex.grammarlib.lib;

import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalladex.grammarlib.R;

/**
 * Simple dialogs shared by the screens: an info dialog with HTML content and the share chooser.
 */
public class CommonDialogs {

    /**
     * Shows the HTML content in a dialog with an OK button. Addresses and links in the text can
     * be tapped.
     */
    public static void openAppInfo(Context ctx, String title, String htmlContent) {
        AlertDialog.Builder builder = Helper.getAlertDialogBuider(ctx);
        builder.setTitle(title);
        builder.setMessage(Helper.fromHtml(htmlContent == null ? "" : htmlContent));
        builder.setPositiveButton(ctx.getString(R.string.b_ok), (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();

        TextView tvMessage = dialog.findViewById(android.R.id.message);
        if (tvMessage != null) {
            Linkify.addLinks(tvMessage, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Opens the system chooser to share the text (which holds the link uri) with another app.
     */
    public static void openShareDialog(Context ctx, String uri, String chooserTitle, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        ctx.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
