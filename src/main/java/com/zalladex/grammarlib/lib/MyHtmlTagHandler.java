package com.zalladex.grammarlib.lib;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * Adds strike-through (&lt;strike&gt;, &lt;s&gt;, &lt;del&gt;) to Html.fromHtml on versions whose
 * parser leaves these tags to the handler, e.g. for the crossed-out old price.
 */
public class MyHtmlTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("strike") || tag.equalsIgnoreCase("s") || tag.equalsIgnoreCase("del")) {
            int len = output.length();
            if (opening) {
                output.setSpan(new StrikethroughSpan(), len, len, Spannable.SPAN_MARK_MARK);
            } else {
                StrikethroughSpan[] marks = output.getSpans(0, len, StrikethroughSpan.class);
                for (int i = marks.length - 1; i >= 0; i--) {
                    if (output.getSpanFlags(marks[i]) == Spannable.SPAN_MARK_MARK) {
                        int where = output.getSpanStart(marks[i]);
                        output.removeSpan(marks[i]);
                        if (where != len) {
                            output.setSpan(new StrikethroughSpan(), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                    }
                }
            }
        }
    }
}
