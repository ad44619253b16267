/*
 * Dialog fragment that renders a learning passage as HTML in a WebView. The passage arrives in the
 * fragment arguments and is turned into a math-enabled HTML snippet, wrapped in a div whose class
 * depends on the theme. The WebView then loads a screen-size-specific page from the app assets.
 * When that page finishes loading, the snippet is injected into it and the math renderer runs
 * again.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.lib.HTMLHelper;

public class DialogLearn extends AbstractDialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_learn, container, false);

        //hide the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //make visible the transparent rounded corners
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The arguments must have been set with this key, and the stored value must be a String
        // because of the cast; a fragment with no arguments fails here.
        String passage = (String)getArguments().getSerializable(Constants.BUNDLE_DIALOG_MESSAGE);
        buildView(view, passage);

        return view;
    }

    private void buildView(View view, final String message) {

        // The HTML template is chosen by the current screen-size enum, so different devices load
        // different asset pages.
        final String htmlFile = AppLib.getEnumScreenSize().getHTMLFile();
        final WebView webview = view.findViewById(R.id.WebViewLearn);
        webview.setVisibility(View.VISIBLE);
        // Fully transparent (alpha 0), so the dialog's own background shows through the page.
        webview.setBackgroundColor(0x00000000);

        // Consuming long presses and turning off long-clickability keeps the WebView from starting
        // text selection or a context menu.
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webview.setLongClickable(false);


        // Order matters: the message is wrapped as a math block first, then formatted by
        // LangManager, then SVG is injected; newlines are stripped below before it is embedded.
        String body = HTMLHelper.injectSVG(LangManager.textFormat(HTMLHelper.wrapJQMathBlock(message)));
        StringBuilder sb = new StringBuilder();
        // Outside dark mode the wrapper also gets the text-dark class.
        if (AppLib.isDarkMode())
            sb.append("<div class=\"hol-learn\">");
        else
            sb.append("<div class=\"hol-learn text-dark\">");
        sb.append(HTMLHelper.stripNewLines(body));
        sb.append("</div>");
        final String finalText = sb.toString();

        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Deferred through the view's message queue, so loading starts on the UI thread after
        // onCreateView has returned the view.
        webview.post(new Runnable() {
            public void run() {
                webview.loadUrl("file:///android_asset/" + htmlFile);
                // Injection waits for onPageFinished because the template page must be loaded
                // before its content can be replaced and jqMath re-rendered.
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        HTMLHelper.jsReplace(webview, "content", finalText);
                        HTMLHelper.jsJQMathReload(webview);
                    }
                });
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
