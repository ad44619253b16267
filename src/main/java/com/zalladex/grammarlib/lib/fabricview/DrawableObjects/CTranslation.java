/*
 * A transform that shifts a drawable by the first two elements of an Integer Vector, read as x
 * then y; it is used only through applyTransform and refuses to draw itself.
 */
package com.zalladex.grammarlib.lib.fabricview.DrawableObjects;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.Vector;

public class CTranslation extends CTransform
{
    private Vector<Integer> mDirection;

    /**
     * The default Vector is empty, so a direction with at least two elements must be set before
     * applyTransform, which reads indices 0 and 1.
     */
    public CTranslation(CDrawable d)
    {
        mDirection = new Vector<>(2);
        setDrawable(d);
    }

    public CTranslation(CDrawable d, Vector<Integer> direction)
    {
        mDirection = new Vector<>(2);
        setDrawable(d);
        mDirection = direction;
    }

    public Vector<Integer> getDirection()
    {
        return mDirection;
    }

    public void setDirection(Vector<Integer> direction)
    {
        mDirection = direction;
    }

    @Override
    public void draw(Canvas canvas)
    {
        throw new UnsupportedOperationException("Don't call draw() directly on this class.");
    }

    @Override
    public void applyTransform(Matrix matrix)
    {
        matrix.postTranslate(mDirection.get(0), mDirection.get(1));
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof CTranslation))
        {
            return false;
        }
        CTranslation other = (CTranslation) obj;

        if (other.getDrawable() == null && getDrawable() == null)
        {
            return true;
        }

        if (getDrawable() == null || !getDrawable().equals(other.getDrawable()))
        {
            return false;
        }

        // The direction is compared by reference, so two translations holding equal but distinct
        // Vectors are not equal.
        return other.mDirection == mDirection;
    }
}
