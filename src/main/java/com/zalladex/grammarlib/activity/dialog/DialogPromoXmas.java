/*
 * Christmas promo dialog. After DialogPromo has filled in the text and prices, it sets the rounded
 * promo_xmas image as the scroll view background and adds a falling-snow view to the dialog's
 * full-screen animation container.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.model.Promo;
import com.jetradarmobile.snowfall.SnowfallView;

public class DialogPromoXmas extends DialogPromo {

    public DialogPromoXmas(Context context, Promo promo) {
        super(context, R.style.MyDialogPromo, promo);

        Resources res = context.getResources();
        Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.promo_xmas);
        RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(res, bmp);
        // The same rounding as setBackgroundImage without the lighten filter: the larger side
        // divided by 50, so a 1200 px wide image gets 24 px corners.
        dr.setCornerRadius(Math.max(bmp.getWidth(), bmp.getHeight()) / 50.0f);
        ScrollView sv = findViewById(R.id.ScrollViewBuy);
        sv.setBackgroundDrawable(dr);

        ((TextView)findViewById(R.id.ButtonNo)).setTextColor(ContextCompat.getColor(context, R.color.button2_color));

        RelativeLayout animationContainer = findViewById(R.id.ContFullscreenAnimation);
        // Inflated without a parent, so the layout's root must itself be a SnowfallView for the
        // cast to succeed; addView attaches it afterwards.
        SnowfallView sfv = (SnowfallView)getLayoutInflater().inflate(R.layout.snowfall, null);
        // The container is made visible and then receives the snow view as an extra child.
        animationContainer.setVisibility(View.VISIBLE);
        animationContainer.addView(sfv);
    }
}
