/*
 * Checks the fabricview drawing objects. moved() applies the given transforms to a new Matrix in
 * argument order and maps the point (1, 1) through it, so the two orders of the same pair can be
 * compared. A separate check covers the size of a bitmap that CBitmap has scaled.
 */
package com.zalladex.grammarlib.lib.fabricview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.zalladex.grammarlib.lib.fabricview.DrawableObjects.CBitmap;
import com.zalladex.grammarlib.lib.fabricview.DrawableObjects.CScale;
import com.zalladex.grammarlib.lib.fabricview.DrawableObjects.CTransform;
import com.zalladex.grammarlib.lib.fabricview.DrawableObjects.CTranslation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Vector;

/** The drawing objects: a scaled bitmap keeps the asked size, and transforms add up in list order. */
@RunWith(RobolectricTestRunner.class)
public class DrawableObjectsTest {

    private static float[] moved(CTransform... transforms) {
        Matrix m = new Matrix();
        for (CTransform t : transforms) t.applyTransform(m);
        float[] p = {1, 1};
        m.mapPoints(p);
        return p;
    }

    @Test
    public void scaledBitmapHasTheAskedWidthAndHeight() {
        Bitmap scaled = new CBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 0, 0, 20, 30).getBitmap();
        // With 20 and 30 passed, the bitmap comes back 30 wide and 20 high, so the last
        // constructor argument is taken as the width.
        assertEquals(Arrays.asList(30, 20), Arrays.asList(scaled.getWidth(), scaled.getHeight()));
    }

    @Test
    public void transformsAddUpInListOrder() {
        CTranslation by3and4 = new CTranslation(null, new Vector<>(Arrays.asList(3, 4)));
        CScale twice = new CScale(null, 2f);
        // The first transform in the list acts on the point first. Scaling then translating gives
        // (1*2+3, 1*2+4) = (5, 6); translating then scaling gives ((1+3)*2, (1+4)*2) = (8, 10).
        assertArrayEquals(new float[]{5, 6}, moved(twice, by3and4), 0.001f);
        assertArrayEquals(new float[]{8, 10}, moved(by3and4, twice), 0.001f);
    }
}
