package com.zalladex.grammarlib.lib;

import com.zalladex.grammarlib.config.Constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String changes of the SVG attachments of questions: recolouring for dark mode and sizing for the
 * test and result screens.
 */
public class SVGHelper {

    private static final int MAX_HEIGHT_TEST = 180;
    private static final int MAX_HEIGHT_RESULTS = 110;

    private static final Pattern DARK_COLOR = Pattern.compile(
            "(stroke|fill|color)(\\s*[:=]\\s*[\"']?)(#000000|#000|black|rgb\\(\\s*0\\s*,\\s*0\\s*,\\s*0\\s*\\))",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern SIZE_ATTR = Pattern.compile("\\s(width|height)\\s*=\\s*[\"']([0-9.]+)(px)?[\"']");

    /**
     * Black strokes, fills and text become white, so that drawings stay visible on a dark page.
     */
    public static String darkenize(String svg) {
        if (svg == null) {
            return null;
        }
        return DARK_COLOR.matcher(svg).replaceAll("$1$2#FFFFFF");
    }

    public static String resizeSVG4Test(String svg) {
        return resize(svg, MAX_HEIGHT_TEST);
    }

    public static String resizeSVG4Resuts(String svg) {
        return resize(svg, MAX_HEIGHT_RESULTS);
    }

    /**
     * Replaces the fixed size of the root svg element with one that fits the page width and the
     * given height, keeping the aspect ratio; a missing viewBox is made from the old size so the
     * drawing scales instead of being cut off.
     */
    private static String resize(String svg, int maxHeight) {
        if (svg == null) {
            return null;
        }
        int start = svg.indexOf(Constants.SVG_PREFIX);
        if (start < 0) {
            return svg;
        }
        int end = svg.indexOf('>', start);
        if (end < 0) {
            return svg;
        }
        String tag = svg.substring(start, end);
        String width = null, height = null;
        Matcher m = SIZE_ATTR.matcher(tag);
        while (m.find()) {
            if (m.group(1).equals("width")) width = m.group(2);
            else height = m.group(2);
        }
        String newTag = SIZE_ATTR.matcher(tag).replaceAll("");
        if (!newTag.contains("viewBox") && width != null && height != null) {
            newTag += " viewBox=\"0 0 " + width + " " + height + "\"";
        }
        newTag += " width=\"100%\" height=\"" + maxHeight + "\" preserveAspectRatio=\"xMidYMid meet\"";
        return svg.substring(0, start) + newTag + svg.substring(end);
    }
}
