package com.zalladex.grammarlib.lib;

import android.content.Context;
import android.webkit.WebView;

import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.model.Attachment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the math pages in assets (my/mathpage*.html): the page holds an element with id
 * "content" whose HTML is replaced by script, and jqMath (the global M, when the page loads it)
 * renders the $...$ formulas in it.
 */
public class HTMLHelper {

    /**
     * A display formula, $$...$$, in learn texts.
     */
    private static final Pattern JQMATH_BLOCK = Pattern.compile("\\$\\$(.+?)\\$\\$", Pattern.DOTALL);

    /**
     * Placeholder of an attachment in learn texts: [svg:ID] with the id of tests/attachments.json.
     */
    private static final Pattern SVG_PLACEHOLDER = Pattern.compile("\\[svg:(\\d+)\\]");

    /**
     * Sets the inner HTML of the element with the given id on the loaded page.
     */
    public static void jsReplace(WebView webView, String elementId, String html) {
        String js = "(function(){var e=document.getElementById('" + escapeJs(elementId) + "');"
                + "if(e){e.innerHTML='" + escapeJs(html) + "';}})();";
        webView.evaluateJavascript(js, null);
    }

    /**
     * Lets jqMath render the formulas of the page again, after its content was replaced.
     */
    public static void jsJQMathReload(WebView webView) {
        webView.evaluateJavascript("(function(){if(typeof M!=='undefined'&&M.parseMath){M.parseMath(document.body);}})();", null);
    }

    /**
     * Reads a text file from assets; an unreadable file gives an empty string.
     */
    public static String loadFromAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static String stripNewLines(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ');
    }

    /**
     * Puts each display formula ($$...$$) into its own centred block, so it stands on a line of
     * its own between the paragraphs of a learn text.
     */
    public static String wrapJQMathBlock(String text) {
        if (text == null) {
            return null;
        }
        return JQMATH_BLOCK.matcher(text).replaceAll("<div class=\"math-block\">\\$\\$$1\\$\\$</div>");
    }

    /**
     * Replaces each [svg:ID] placeholder with the SVG of that attachment; unknown ids are dropped.
     * Runs after number formatting, so the numbers inside the SVG are left alone.
     */
    public static String injectSVG(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = SVG_PLACEHOLDER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Attachment attachment = ContentLoader.getAttachementById(Integer.parseInt(m.group(1)));
            String svg = attachment == null ? "" : "<div class='svg'>" + attachment.getAttachment() + "</div>";
            m.appendReplacement(sb, Matcher.quoteReplacement(svg));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String escapeJs(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
