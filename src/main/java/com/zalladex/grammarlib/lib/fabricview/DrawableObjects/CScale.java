/*
 * A transform that scales a drawable uniformly by one factor about the origin; it is used only
 * through applyTransform and refuses to draw itself.
 */
package com.zalladex.grammarlib.lib.fabricview.DrawableObjects;

import android.graphics.Canvas;
import android.graphics.Matrix;

public class CScale extends CTransform
{
    private float mFactor;

    /**
     * The factor starts at 0 here, so setFactor must be called before use or every point maps to
     * the origin.
     */
    public CScale(CDrawable d)
    {
        mFactor = 0f;
        setDrawable(d);
    }

    public CScale(CDrawable d, float factor)
    {
        mFactor = 0f;
        setDrawable(d);
        mFactor = factor;
    }

    public float getFactor()
    {
        return mFactor;
    }

    public void setFactor(float factor)
    {
        mFactor = factor;
    }

    @Override
    public void draw(Canvas canvas)
    {
        throw new UnsupportedOperationException("Don't call draw() directly on this class.");
    }

    @Override
    public void applyTransform(Matrix matrix)
    {
        // postScale multiplies after whatever the matrix holds, about (0, 0): factor 2 sends (10,
        // 5) to (20, 10), so a drawable away from the origin also moves.
        matrix.postScale(mFactor, mFactor);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof CScale))
        {
            return false;
        }
        CScale other = (CScale) obj;

        if (other.getDrawable() == null && getDrawable() == null)
        {
            return true;
        }

        if (getDrawable() == null || !getDrawable().equals(other.getDrawable()))
        {
            return false;
        }

        return other.mFactor == mFactor;
    }
}
