/*
 * Promo dialog variant whose scroll view background is a caller-supplied drawable resource with
 * rounded corners. The parent constructor has already built the text and priced the buttons, so
 * the views looked up here already exist.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.model.Promo;

public class DialogPromoImage extends DialogPromo {

    public DialogPromoImage(Context context, Promo promo, int bgResource) {
        super(context, R.style.MyDialogPromo, promo);

        ScrollView sv = findViewById(R.id.ScrollViewBuy);

        Resources res = context.getResources();
        // bgResource must decode to a bitmap. The corner radius below is one fiftieth of its
        // larger side, the same rule setBackgroundImage uses, but without the lighten filter.
        Bitmap bmp = BitmapFactory.decodeResource(res, bgResource);
        RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(res, bmp);
        dr.setCornerRadius(Math.max(bmp.getWidth(), bmp.getHeight()) / 50.0f);
        sv.setBackgroundDrawable(dr);

        ((TextView)findViewById(R.id.ButtonNo)).setTextColor(ContextCompat.getColor(context, R.color.button2_color));
    }

}
