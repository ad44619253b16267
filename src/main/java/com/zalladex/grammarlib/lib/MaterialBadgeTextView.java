package com.zalladex.grammarlib.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Small round badge showing a count (e.g. the number of study-plan tests for today on the main
 * screen). Counts above 99 show as "99+". Showing or hiding the badge is left to the caller.
 */
public class MaterialBadgeTextView extends AppCompatTextView {

    private static final int MAX_COUNT = 99;
    private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#FFE53935");

    public MaterialBadgeTextView(Context context) {
        this(context, null);
    }

    public MaterialBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics()));
        background.setColor(DEFAULT_BADGE_COLOR);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    public void setBadgeCount(int count) {
        if (count > MAX_COUNT) {
            setText(MAX_COUNT + "+");
        } else {
            setText(String.valueOf(Math.max(count, 0)));
        }
    }
}
