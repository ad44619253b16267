/*
 * Wraps a Bitmap as a drawable with a position and size: the constructors either keep the given
 * bitmap at its own dimensions or make a filtered, scaled copy. draw() folds the drawable's
 * transforms into one Matrix and paints the bitmap at its stored coordinates through it, and
 * equality adds a pixel comparison to the CDrawable check.
 */
package com.zalladex.grammarlib.lib.fabricview.DrawableObjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class CBitmap extends CDrawable
{
    private Bitmap mBitmap;

    public CBitmap(Bitmap bitmap, int xCoord, int yCoord)
    {
        this(bitmap, xCoord, yCoord, null);
    }

    public CBitmap(Bitmap bitmap, int xCoord, int yCoord, Paint paint)
    {
        mBitmap = bitmap;
        this.setHeight(bitmap.getHeight());
        this.setWidth(mBitmap.getWidth());
        this.setXcoords(xCoord);
        this.setYcoords(yCoord);
        setPaint(paint);
    }

    public CBitmap(Bitmap bitmap, int xCoord, int yCoord, int newHeight, int newWidth)
    {
        this(bitmap, xCoord, yCoord, newHeight, newWidth, null);
    }

    public CBitmap(Bitmap bitmap, int xCoord, int yCoord, int newHeight, int newWidth, Paint paint)
    {
        // The signature takes newHeight before newWidth, but createScaledBitmap takes width first,
        // so the two are swapped here; the true flag turns on bilinear filtering.
        mBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        this.setHeight(newHeight);
        this.setWidth(newWidth);
        this.setXcoords(xCoord);
        this.setYcoords(yCoord);
        setPaint(paint);
    }

    public Bitmap getBitmap()
    {
        return mBitmap;
    }

    @Override
    public void draw(Canvas canvas)
    {
        Matrix matrix = new Matrix();
        // Each transform post-concatenates onto the matrix, so transforms apply in list order: a
        // scale by 2 followed by a translation of (5, 0) moves a point at x 10 to 25.
        for (CTransform t : getTransforms())
        {
            t.applyTransform(matrix);
        }

        Bitmap layer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(layer);

        // save and restore bracket the concat, so the matrix affects only this bitmap and the
        // caller's canvas matrix is as it was afterwards.
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(mBitmap, getXcoords(), getYcoords(), getPaint());
        canvas.restore();

        canvas.drawBitmap(layer, 0.0F, 0.0F, getPaint());
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!super.equals(obj))
        {
            return false;
        }
        if (!(obj instanceof CBitmap))
        {
            return false;
        }
        Bitmap other = ((CBitmap) obj).mBitmap;
        if (other == null && mBitmap == null)
        {
            return true;
        }

        // sameAs compares dimensions, configuration and pixel data, so two separately loaded but
        // identical bitmaps count as equal.
        return other.sameAs(mBitmap);

    }

}
