/*
 * Abstract promotional purchase dialog built on DialogBuy. The constructor turns a Promo into a
 * title and an HTML message, which buildView shows in the inherited offer views. setButtonPrice
 * then matches each remotely configured SKU to one of the promo's product codes before pricing the
 * three purchase buttons. Subclasses supply the theme and decorate the scroll view background;
 * setBackgroundImage offers a rounded, optionally lightened bitmap for this.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.enums.EnumPromo;
import com.zalladex.grammarlib.config.firebase.FirebaseConfigManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.Promo;

public abstract class DialogPromo extends DialogBuy {

    Promo promo;
    String title;
    String message;

    public DialogPromo(Context context, int theme, Promo promo) {
        super(context, theme);

        this.promo = promo;

        // With a null promo, title and message are left null here.
        if (promo != null) {
            EnumPromo promoType = promo.getPromoEnum();
            String descrCode = promo.getDescrCode();

            // A non-empty description code wins over the free-text description: 'disc' selects the
            // discount text even when getDesc() is set, and a code outside the three known ones
            // leaves message null, so buildView leaves the message view as the layout defines it.
            if (descrCode != null && descrCode.length() > 0) {
                if (descrCode.equals("lif4y")) message = context.getString(R.string.t_promo_desc_1y4life);
                else if (descrCode.equals("disc")) message = context.getString(R.string.t_promo_desc_discount);
                else if (descrCode.equals("xmas")) message = context.getString(R.string.t_promo_desc_xmas);
            } else {
                // Fallback chain when there is no code: non-blank free text first, then the promo
                // type's default description, then the generic discount text.
                if (promo.getDesc() != null && promo.getDesc().trim().length() > 0) message = promo.getDesc();
                else if (promoType != null) message = context.getString(promoType.getDefaultDescription());
                else message = context.getString(R.string.t_promo_desc_discount);
            }

            // The promo type's title comes first; the promo's own name is used only when no type
            // is set and the name is non-blank, otherwise the generic title applies.
            if (promoType != null) title = context.getString(promoType.getTitle());
            else if (promo.getName() != null && promo.getName().trim().length() > 0) title = promo.getName();
            else title = context.getString(R.string.t_promo_title);
        }

        buildView();
        setButtonPrice();
    }

    private void buildView() {
        tStandardOffer.setText(title);
        iImgEda.setVisibility(View.GONE);

        if (message != null) {
            // The message is parsed as HTML, so tags in a promo's free-text description are
            // rendered rather than shown literally.
            tDialogMessage.setText(Html.fromHtml(message));
            tDialogMessage.setTypeface(AppLib.typefaceNormal);
            tDialogMessage.setVisibility(View.VISIBLE);
        }
    }

    private void setButtonPrice() {
        // SKU order sets button order: index 0 goes to button1, index 1 to button2, and every
        // later index to button3, so a fourth SKU would reprice the third button.
        String[] skus = FirebaseConfigManager.getInstance().getSkus();

        if (skus != null) {
            int i = 0;
            for (String sku: skus) {
                boolean isValid;

                String pcode = null;
                String pcode1m = promo.getPcode1m();
                String pcode3m = promo.getPcode3m();
                String pcode1y = promo.getPcode1y();
                String pcodeCommon = promo.getPcode();

                Button tAppButton = null;
                if (i == 0) tAppButton = button1;
                else if (i == 1) tAppButton = button2;
                else tAppButton = button3;

                // Codes are tried in a fixed order (1m, 3m, 1y, then common), and the first
                // non-empty one that ProdManager matches to the SKU is used. For example, if the
                // second SKU matches only pcode3m, button2 is priced with pcode3m and marked
                // valid; if nothing matches, the button gets a null code and is marked invalid.
                if (pcode1m != null && !pcode1m.equals("") &&
                        ProdManager.isProductValidityEqual(sku, pcode1m)) {
                    pcode = pcode1m;
                    isValid = true;
                } else if (pcode3m != null && !pcode3m.equals("") &&
                        ProdManager.isProductValidityEqual(sku, pcode3m)) {
                    pcode = pcode3m;
                    isValid = true;
                } else if (pcode1y != null && !pcode1y.equals("") &&
                        ProdManager.isProductValidityEqual(sku, pcode1y)) {
                    pcode = pcode1y;
                    isValid = true;
                } else if (pcodeCommon != null && !pcodeCommon.equals("") &&
                        ProdManager.isProductValidityEqual(sku, pcodeCommon)) {
                    pcode = pcodeCommon;
                    isValid = true;
                } else {
                    isValid = false;
                }

                setButtonPrice(context, tAppButton, i, isValid, pcode);

                i++;
            }
        } else {
            // Without configured SKUs, button1 is marked invalid and buttons 2 and 3 valid, none
            // of them with a promo code.
            setButtonPrice(context, button1, 0, false,  null);
            setButtonPrice(context, button2, 1, true,  null);
            setButtonPrice(context, button3, 2, true,  null);
        }
        // Runs after either branch and passes the promo's two multi-product codes.
        showMultiProductOfferButton(promo.getPcodeMulti(), promo.getPcodeMulti2());
    }

    protected void setBackgroundImage(final ScrollView scrollView, final Bitmap bmp, final boolean isLightened) {
        // Posted to the scroll view's queue, so the drawable is built and set on the UI thread
        // whichever thread calls this.
        scrollView.post(new Runnable() {
            public void run() {
                int mW = scrollView.getWidth();
                int mH = scrollView.getHeight();

                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(AppLib.getResource(), bmp);

                if (isLightened)
                    dr.setColorFilter(Helper.getColor(AppLib.getContext(), R.color.background_white_trans), PorterDuff.Mode.LIGHTEN);
                // The radius scales with the bitmap's larger side: a 1000×600 bitmap gets 1000 /
                // 50 = 20 px corners.
                dr.setCornerRadius(Math.max(bmp.getWidth(), bmp.getHeight()) / 50.0f);
                scrollView.setBackgroundDrawable(dr);
            }
        });
    }
}
