// Stand-in for com.jetradarmobile.snowfall.SnowfallView (android-snowfall), which is not served here:
// white flakes of random size fall at random speeds, and each one starts again at the top once it leaves
// the view.
package com.jetradarmobile.snowfall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class SnowfallView extends View {

    private static final int FLAKES = 200;
    private static final float MIN_SIZE_DP = 2f;
    private static final float MAX_SIZE_DP = 8f;
    private static final float MIN_SPEED_DP_PER_S = 60f;
    private static final float MAX_SPEED_DP_PER_S = 240f;
    private static final double MAX_ANGLE = Math.toRadians(10);

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float[] x, y, radius, speed, angle;
    private int[] alpha;
    private long lastFrame;

    public SnowfallView(Context context) {
        this(context, null);
    }

    /**
     * The AttributeSet only goes to View, so flake count, size, speed, angle and alpha stay fixed
     * in this stub, unlike android-snowfall, whose view reads attributes such as snowflakesNum and
     * snowflakeImage from XML.
     */
    public SnowfallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        x = new float[FLAKES];
        y = new float[FLAKES];
        radius = new float[FLAKES];
        speed = new float[FLAKES];
        angle = new float[FLAKES];
        alpha = new int[FLAKES];
        for (int i = 0; i < FLAKES; i++) {
            reset(i, w, random.nextFloat() * h);
        }
        lastFrame = 0;
    }

    private void reset(int i, int width, float top) {
        radius[i] = (MIN_SIZE_DP + random.nextFloat() * (MAX_SIZE_DP - MIN_SIZE_DP)) * density / 2f;
        speed[i] = (MIN_SPEED_DP_PER_S + random.nextFloat() * (MAX_SPEED_DP_PER_S - MIN_SPEED_DP_PER_S)) * density;
        angle[i] = (float) ((random.nextFloat() * 2 - 1) * MAX_ANGLE);
        alpha[i] = 150 + random.nextInt(101);
        x[i] = random.nextFloat() * width;
        y[i] = top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (x == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        float seconds = lastFrame == 0 ? 0f : (now - lastFrame) / 1000f;
        lastFrame = now;
        int width = getWidth();
        int height = getHeight();
        for (int i = 0; i < FLAKES; i++) {
            x[i] += (float) (speed[i] * seconds * Math.sin(angle[i]));
            y[i] += (float) (speed[i] * seconds * Math.cos(angle[i]));
            if (y[i] - radius[i] > height || x[i] + radius[i] < 0 || x[i] - radius[i] > width) {
                reset(i, width, -radius[i]);
            }
            paint.setAlpha(alpha[i]);
            canvas.drawCircle(x[i], y[i], radius[i], paint);
        }
        postInvalidateOnAnimation();
    }
}
