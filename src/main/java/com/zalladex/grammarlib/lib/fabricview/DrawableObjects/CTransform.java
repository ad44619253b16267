package com.zalladex.grammarlib.lib.fabricview.DrawableObjects;

import android.graphics.Matrix;

/**
 * Allows us to use transformations like translate and scale per drawable
 */
public abstract class CTransform extends CDrawable
{
    private CDrawable mDrawable;

    public CDrawable getDrawable()
    {
        return mDrawable;
    }

    public void setDrawable(CDrawable drawable)
    {
        mDrawable = drawable;
    }

    public abstract void applyTransform(Matrix matrix);
}
