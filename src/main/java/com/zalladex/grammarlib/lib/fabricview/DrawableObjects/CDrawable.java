package com.zalladex.grammarlib.lib.fabricview.DrawableObjects;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of everything FabricView draws: the paint, the bounding box (position and size) and the
 * transforms applied in list order when the object is drawn.
 */
public abstract class CDrawable
{
    private Paint mPaint;
    private int mXcoords;
    private int mYcoords;
    private int mHeight;
    private int mWidth;
    /**
     * The list itself is returned, so changes made through getTransforms change this object.
     */
    private List<CTransform> mTransforms = new ArrayList<>();

    public abstract void draw(Canvas canvas);

    public Paint getPaint()
    {
        return mPaint;
    }

    public void setPaint(Paint paint)
    {
        mPaint = paint;
    }

    public int getXcoords()
    {
        return mXcoords;
    }

    public void setXcoords(int xcoords)
    {
        mXcoords = xcoords;
    }

    public int getYcoords()
    {
        return mYcoords;
    }

    public void setYcoords(int ycoords)
    {
        mYcoords = ycoords;
    }

    public int getHeight()
    {
        return mHeight;
    }

    public void setHeight(int height)
    {
        mHeight = height;
    }

    public int getWidth()
    {
        return mWidth;
    }

    public void setWidth(int width)
    {
        mWidth = width;
    }

    public List<CTransform> getTransforms()
    {
        return mTransforms;
    }

    /**
     * Compares the common fields: the bounding box and the paint (by reference). The transforms
     * are left out, since a transform compares the drawable it wraps and would come back here.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof CDrawable))
        {
            return false;
        }
        CDrawable other = (CDrawable) obj;
        // The paint is compared by reference, so two separate Paint objects with the same settings
        // still differ.
        return mXcoords == other.mXcoords && mYcoords == other.mYcoords
                && mHeight == other.mHeight && mWidth == other.mWidth
                && mPaint == other.mPaint;
    }

    @Override
    public int hashCode()
    {
        // Only the box is hashed, not the paint, so objects that are equal always share a hash.
        // For a box of 1, 2, 3, 4: (1*31+2)=33, 33*31+3=1026, 1026*31+4=31810. Overflow wraps
        // silently, which is harmless for a hash.
        return ((mXcoords * 31 + mYcoords) * 31 + mHeight) * 31 + mWidth;
    }
}
