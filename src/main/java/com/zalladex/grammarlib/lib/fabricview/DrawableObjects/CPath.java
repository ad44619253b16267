/*
 * Wraps a Path that is built with moveTo, lineTo and quadTo; after each call the path's bounding
 * box is copied into the CDrawable position and size. draw() renders a transformed copy, and
 * equality requires the very same Path instance.
 */
package com.zalladex.grammarlib.lib.fabricview.DrawableObjects;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Holds a Path.
 */
public class CPath extends CDrawable
{
    private Path mPath;

    public CPath()
    {
        mPath = new Path();
    }

    @Override
    public void draw(Canvas canvas)
    {
        Matrix matrix = new Matrix();
        for (CTransform t : getTransforms())
        {
            t.applyTransform(matrix);
        }

        // Transforming a copy leaves mPath in its own coordinates, so repeated draws do not stack
        // the transforms.
        Path p = new Path(mPath);
        p.transform(matrix);

        canvas.drawPath(p, getPaint());
    }

    public void lineTo(float x, float y)
    {
        mPath.lineTo(x, y);
        calculatePosition();
    }

    public void quadTo(float controlX, float controlY, float x, float y)
    {
        mPath.quadTo(controlX, controlY, x, y);
        calculatePosition();
    }

    public void moveTo(float x, float y)
    {
        mPath.moveTo(x, y);
        calculatePosition();
    }

    public Path getPath()
    {
        return mPath;
    }

    /**
     * Bounds are truncated to ints and a zero height or width is raised to 1: moveTo(0, 5) then
     * lineTo(40, 5) yields width 40 and height 1.
     */
    private void calculatePosition()
    {
        RectF rectF = new RectF();

        mPath.computeBounds(rectF, true);

        setXcoords((int) rectF.left);
        setYcoords((int) rectF.top);
        setHeight((int) (rectF.bottom - rectF.top));
        setWidth((int) (rectF.right - rectF.left));

        if (getHeight() == 0)
        {
            setHeight(1);
        }
        if (getWidth() == 0)
        {
            setWidth(1);
        }

    }

    @Override
    public boolean equals(Object obj)
    {
        if (!super.equals(obj))
        {
            return false;
        }
        if (!(obj instanceof CPath))
        {
            return false;
        }
        Path other = ((CPath) obj).mPath;
        if (other == null && mPath == null)
        {
            return true;
        }

        return other == mPath;
    }
}
