// Stand-in for com.eralp.circleprogressview.CircleProgressView (CircleProgressView library), which is not
// served here: a ring whose arc, from the top clockwise, shows the progress (0-100) and, when text is
// enabled, the percentage in its centre; the progress can be animated to a new value.
package com.eralp.circleprogressview;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws a light-grey full ring with a round-capped arc over it in the theme's accent colour,
 * starting at the top and running clockwise at 3.6 degrees per percent; when text is enabled, the
 * whole percentage sits in the centre.
 */
public class CircleProgressView extends View {

    private static final float STROKE_DP = 4f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;
    private boolean textEnabled;
    private TimeInterpolator interpolator;
    private ValueAnimator animator;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    /**
     * The XML attributes go only to View, so progress, colour and text settings made in layout XML
     * have no effect here, unlike the library, which reads its own attributes.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = STROKE_DP * getResources().getDisplayMetrics().density;
        TypedValue accent = new TypedValue();
        int color = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? accent.data : Color.DKGRAY;
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(color);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextEnabled(boolean textEnabled) {
        this.textEnabled = textEnabled;
        invalidate();
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setProgressWithAnimation(float progress, int duration) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(this.progress, Math.max(0f, Math.min(100f, progress)));
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(a -> {
            this.progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = progressPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(oval, 0f, 360f, false, trackPaint);
        canvas.drawArc(oval, -90f, progress * 3.6f, false, progressPaint);
        if (textEnabled) {
            textPaint.setTextSize(size / 4f);
            float baseline = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText((int) progress + "%", oval.centerX(), baseline, textPaint);
        }
    }
}
