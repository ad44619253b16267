/*
 * Turns touch strokes into CPath objects kept in draw order and repaints them all on every onDraw.
 * A down event starts a path with a new paint built from the current colour and size. Move events
 * extend it with quadratic curves, and an up event ends it with a straight line. mLastX and mLastY
 * keep the last accepted touch point between events, and each accepted event calls invalidate.
 */
package com.zalladex.grammarlib.lib.fabricview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.lib.fabricview.DrawableObjects.CDrawable;
import com.zalladex.grammarlib.lib.fabricview.DrawableObjects.CPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Free-hand scratch pad: each touch stroke becomes a CPath drawn with the current pen width.
 */
public class FabricView extends View
{
    /**
     * Finger moves shorter than this (in pixels) do not extend the stroke.
     */
    private static final float TOUCH_TOLERANCE = 4;

    /**
     * Later strokes sit after earlier ones in the list and so are painted on top.
     */
    private final List<CDrawable> mDrawableList = new ArrayList<>();
    private CPath mCurrentPath;
    private float mSize = 5;
    private int mColor;
    private float mLastX, mLastY;

    public FabricView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mColor = ContextCompat.getColor(context, R.color.text_highlight);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        for (CDrawable d : mDrawableList)
        {
            d.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                mCurrentPath = new CPath();
                mCurrentPath.setPaint(newPaint());
                mCurrentPath.moveTo(x, y);
                mDrawableList.add(mCurrentPath);
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: last point (10,10). A move to (12,13) is under 4 on both axes and is
                // dropped. A later move to (12,15) adds a curve with control point (10,10) ending
                // at (11,12.5).
                if (mCurrentPath != null
                        && (Math.abs(x - mLastX) >= TOUCH_TOLERANCE || Math.abs(y - mLastY) >= TOUCH_TOLERANCE))
                {
                    // The stroke is smoothed through the midpoints of the touch positions.
                    mCurrentPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                }
                else
                {
                    // Returns before the last point is updated, so the next move is measured from
                    // the last accepted point, not the dropped one.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mCurrentPath != null)
                {
                    // The curves end at midpoints, so this line reaches the exact point where the
                    // finger lifted.
                    mCurrentPath.lineTo(x, y);
                }
                mCurrentPath = null;
                break;
            default:
                // Other actions are not consumed and leave the current path as it is.
                return false;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }

    /**
     * Removes everything drawn so far.
     */
    public void cleanPage()
    {
        mDrawableList.clear();
        mCurrentPath = null;
        invalidate();
    }

    /**
     * Pen width in pixels for the strokes drawn from now on.
     */
    public void setSize(int size)
    {
        mSize = size;
    }

    private Paint newPaint()
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mSize);
        return paint;
    }
}
