/*
 * Shows a purchase dialog with up to three standard price buttons, an optional multi-product
 * bundle offer and info tooltips. The constructor inflates the layout, and buildView binds every
 * view field before setStandardPriceButtons or showMultiProductOfferButton fill them with prices.
 * Each price button stores the SKU it sells as its view tag. onClick passes that tag to the
 * registered OnButtonClickListener and then dismisses the dialog. A promotion SKU whose validity
 * matches a slot's SKU replaces that slot's normal price with a struck-through standard price
 * above the promo price, and the special-offer button swaps the standard container for a list of
 * bundled apps.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.apps.AppsAdapter;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LogManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.contentprovider.MyContentProvider;
import com.zalladex.grammarlib.config.enums.EnumAppStores;
import com.zalladex.grammarlib.config.enums.EnumApps;
import com.zalladex.grammarlib.config.firebase.FirebaseConfigManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.MyHtmlTagHandler;
import com.zalladex.grammarlib.model.Product;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetCategory;
import com.skydoves.balloon.ArrowConstraints;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;

import java.util.List;

public class DialogBuy extends Dialog implements View.OnClickListener {

    /**
     * Kept for resolving strings, prices and colours after construction, including from the static
     * helpers called with it.
     */
    protected Context context;
    /**
     * Must be set before any price button or ButtonNo is clicked, because onClick calls it without
     * a null check.
     */
    private OnButtonClickListener listener;

    /**
     * Standard offer slots; setStandardPriceButtons binds them to product indices 0, 1 and 2 in
     * that order.
     */
    protected Button button1;
    protected Button button2;
    protected Button button3;
    /**
     * buttonMulti1 shows the first multi SKU from the Firebase config, and buttonMulti2 shows
     * every later one.
     */
    protected Button buttonMulti1;
    protected Button buttonMulti2;
    protected TextView tDialogMessage;
    protected TextView tStandardOffer;
    private RelativeLayout buttonSpecialOffer;
    private RelativeLayout contStandardOffer;
    private RelativeLayout contMultiProductOffer;
    private RelativeLayout contApps;
    private TextView tBuyMultiProductTitleBut;
    private TextView tBuyMultiProductTitle;
    private ScrollView scrollViewBuy;

    protected ImageView iImgEda;

    private TextView tvLargeOrders;
    private TextView tvNoAds;
    private TextView tvFromErrors;
    private TextView tvParentConnect;
    private TextView tvAllQuestions;
    private ImageView iImgErrorInfo;
    private ImageView iImgLockInfo;
    private ImageView iImgParentConnectInfo;

    public interface OnButtonClickListener {
        void OnButtonClick(String sku);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public DialogBuy(Context context, int theme) {
        super(context, theme);

        this.context = context;

        // Must run before buildView, since every findViewById there searches this layout.
        setContentView(R.layout.dialog_buy);

        // fill values
        buildView();
    }

    /**
     * Only button2 and button3 may get the in-app highlight. A null promotion makes setButtonPrice
     * take the plain price path. A slot whose index has no SKU keeps the text and visibility the
     * layout gave it.
     */
    public void setStandardPriceButtons() {

        //init standard offer buttons
        setButtonPrice(context, button1, 0, false, null);
        setButtonPrice(context, button2, 1, true, null);
        setButtonPrice(context, button3, 2, true, null);
        showMultiProductOfferButton(null, null);
    }

    private void buildView() {

        tvLargeOrders = findViewById(R.id.TextLargeOrder);
        tvLargeOrders.setTypeface(AppLib.typefaceLiteItalic);

        tvNoAds = findViewById(R.id.TextNoAds);
        tvNoAds.setTypeface(AppLib.typefaceBold);

        tvFromErrors = findViewById(R.id.TextFromErrors);
        tvFromErrors.setTypeface(AppLib.typefaceBold);

        tvParentConnect = findViewById(R.id.TextParentConnect);
        tvParentConnect.setTypeface(AppLib.typefaceBold);

        tvAllQuestions = findViewById(R.id.TextLockOpen);
        tvAllQuestions.setTypeface(AppLib.typefaceBold);

        TextView tvSpecialOffer = findViewById(R.id.TextSpecialOffer);
        tvSpecialOffer.setTypeface(AppLib.typefaceBold);

        TextView tvMultiDesc = findViewById(R.id.TextBuyMultiProductDesc);
        tvMultiDesc.setTypeface(AppLib.typefaceNormal);

        TextView tvSpecialOfferBut = findViewById(R.id.TextSpecialOfferBut);
        tvSpecialOfferBut.setTypeface(AppLib.typefaceBold);

        TextView tHowToInstallMulti = findViewById(R.id.TextHowToInstallMulti);
        tHowToInstallMulti.setTypeface(AppLib.typefaceNormal);

        TextView tvSubscrTerms = findViewById(R.id.TextViewSubscrTerms);
        tvSubscrTerms.setTypeface(AppLib.typefaceLiteItalic);

        // Any store other than Amazon, including HUW, uses the Google store name in the payment
        // text.
        int storeTypeRes = (AppLib.APP_STORE == EnumAppStores.AMAZON) ? R.string.t_amazon : R.string.t_google;
        String storeName = context.getString(storeTypeRes);
        String paymentProcessInfo = String.format(context.getString(R.string.t_payment_processing_info), storeName);

        TextView tPaymentProcInfo = findViewById(R.id.TextViewPaymentProcessInfo);
        tPaymentProcInfo.setTypeface(AppLib.typefaceNormal);
        tPaymentProcInfo.setText(paymentProcessInfo);
        // For HUW only the first payment line is hidden; the second line below still shows the
        // same text.
        if (AppLib.APP_STORE == EnumAppStores.HUW)
            tPaymentProcInfo.setVisibility(View.GONE);

        TextView tPaymentProcInfo2 = findViewById(R.id.TextViewPaymentProcessInfo2);
        tPaymentProcInfo2.setTypeface(AppLib.typefaceNormal);
        tPaymentProcInfo2.setText(paymentProcessInfo);

        tDialogMessage = findViewById(R.id.TextViewDialogMessage);
        tDialogMessage.setTypeface(AppLib.typefaceBold);

        tStandardOffer = findViewById(R.id.TextStandardOffer);
        tStandardOffer.setTypeface(AppLib.typefaceBold);

        tBuyMultiProductTitleBut = findViewById(R.id.TextBuyMultiProductTitleBut);
        tBuyMultiProductTitleBut.setTypeface(AppLib.typefaceBold);

        tBuyMultiProductTitle = findViewById(R.id.TextBuyMultiProductTitle);
        tBuyMultiProductTitle.setTypeface(AppLib.typefaceBold);

        scrollViewBuy = findViewById(R.id.ScrollViewBuy);

        contStandardOffer = findViewById(R.id.ContStandardOffer);
        contMultiProductOffer = findViewById(R.id.ContMultiProductOffer);
        contApps = findViewById(R.id.ContApps);

        // create offer buttons
        buttonSpecialOffer = findViewById(R.id.ButtonSpecialOffer);
        // The special-offer control is a layout, not a button, so it has no tag and onClick routes
        // it to showMultiProductOffer instead of the listener.
        buttonSpecialOffer.setOnClickListener(this);

        button1 = findViewById(R.id.Button1);
        button1.setOnClickListener(this);
        button1.setTypeface(AppLib.typefaceBold);

        button2 = findViewById(R.id.Button2);
        button2.setOnClickListener(this);
        button2.setTypeface(AppLib.typefaceBold);

        button3 = findViewById(R.id.Button3);
        button3.setOnClickListener(this);
        button3.setTypeface(AppLib.typefaceBold);

        TextView buttonNo = findViewById(R.id.ButtonNo);
        buttonNo.setOnClickListener(this);
        buttonNo.setTypeface(AppLib.typefaceNormal);

        buttonMulti1 = findViewById(R.id.ButtonMulti1);
        buttonMulti1.setOnClickListener(this);
        buttonMulti1.setTypeface(AppLib.typefaceBold);

        buttonMulti2 = findViewById(R.id.ButtonMulti2);
        buttonMulti2.setOnClickListener(this);
        buttonMulti2.setTypeface(AppLib.typefaceBold);

        RelativeLayout contCancel = findViewById(R.id.ContCancel);
        contCancel.setOnClickListener(this);

        ImageView iImgCancel = findViewById(R.id.ImgCancel);

        iImgErrorInfo = findViewById(R.id.ImgErrorInfo);
        iImgErrorInfo.setOnClickListener(this);
        // SRC_ATOP paints the button2 colour over the icon's opaque pixels only, so its shape
        // survives the tint; the same tint is repeated for all three info icons.
        iImgErrorInfo.setColorFilter(
                Helper.getColor(context, R.color.button2_color),
                PorterDuff.Mode.SRC_ATOP);

        iImgLockInfo = findViewById(R.id.ImgLockInfo);
        iImgLockInfo.setOnClickListener(this);
        iImgLockInfo.setColorFilter(
                Helper.getColor(context, R.color.button2_color),
                PorterDuff.Mode.SRC_ATOP);

        iImgParentConnectInfo = findViewById(R.id.ImgParentConnectInfo);
        iImgParentConnectInfo.setOnClickListener(this);
        iImgParentConnectInfo.setColorFilter(
                Helper.getColor(context, R.color.button2_color),
                PorterDuff.Mode.SRC_ATOP);

        iImgEda = findViewById(R.id.ImgEda);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // ButtonNo shares the listener path, but this class never assigns its tag, so the listener
        // receives whatever tag the layout set.
        if (id == R.id.Button1
                || id == R.id.Button2
                || id == R.id.Button3
                || id == R.id.ButtonMulti1
                || id == R.id.ButtonMulti2
                || id == R.id.ButtonNo) {
            // The listener is called before dismiss, so it runs while the dialog is still showing.
            listener.OnButtonClick((String) v.getTag());
            dismiss();
        } else if (id == R.id.ButtonSpecialOffer) {
            showMultiProductOffer();
        } else if (id == R.id.ContCancel) {
            dismiss();
        } else if (id == R.id.ImgLockInfo) {
            showBalloon(iImgLockInfo, R.string.t_feature_all_questions_available_long);
        } else if (id == R.id.ImgErrorInfo) {
            showBalloon(iImgErrorInfo, R.string.t_feature_learn_from_errors_long);
        } else if (id == R.id.ImgParentConnectInfo) {
            showBalloon(iImgParentConnectInfo, R.string.t_feature_parent_connect_long);
        }
    }

    /**
     * The index is turned into a SKU first. A promotion applies only when both SKUs exist and
     * ProdManager reports equal validity. For example, slot 1 with SKU "A" and promotion "P" of
     * the same validity shows P's promo price, while a different validity falls back to A's normal
     * price.
     */
    public static void setButtonPrice(Context context, Button button, int productIndex, boolean highlightInApp, String promotionSku) {

        String sku = ProdManager.getProductSku(productIndex);

        if ((promotionSku != null)
                && (sku != null)
                && (ProdManager.isProductValidityEqual(sku, promotionSku))
        ) {
            // The boolean from setPromoButton is ignored here. If the promo or its standard
            // product is not loaded, the button keeps its previous text.
            setPromoButton(context, button, promotionSku);
        } else {
            setButtonPriceFromSku(context, button, sku, highlightInApp);
        }
    }

    /**
     * Covers three outcomes. A null SKU leaves the button untouched. A loaded product with a price
     * gets a price label. A SKU with no loaded product still gets a clickable button labelled with
     * its validity string.
     */
    private static void setButtonPriceFromSku(Context context, Button button, String sku, boolean highlightInApp) {
        if (sku != null) {
            Product product = ProdManager.getProductFromSku(sku);
            if (product != null) {
                String priceDisplay = ProdManager.getProductPrice(context, product);
                if (priceDisplay != null) {
                    // The subscription billing addition is appended before HTML parsing, so it may
                    // carry markup of its own.
                    button.setText(Html.fromHtml(priceDisplay +
                            ProdManager.getSubscriptionBillingButtonTextAddition(context, sku)));
                    button.setTag(product.getSku());
                    button.setVisibility(View.VISIBLE);
                    // Only products of type "inapp" are tinted, and only when the caller asks for
                    // highlighting. The MULTIPLY filter darkens the background by the chosen
                    // colour.
                    if (product.getType().equals("inapp") && highlightInApp)
                        button.getBackground().setColorFilter(Helper.getColor(AppLib.getContext(), R.color.button2_selected_color_wrong), PorterDuff.Mode.MULTIPLY);
                }
            } else {// if product details were not loaded
                // The tag is still set below, so a click reports this SKU even though no price was
                // shown.
                LogManager.getInstance().log("Product for SKU not found:" + sku);
                Product productNotRegistered = new Product(sku, "", "");
                button.setText(ProdManager.getProductValidityString(context, sku));
                button.setTag(productNotRegistered.getSku());
                button.setVisibility(View.VISIBLE);
            }
        }

    }

    private int getTotalPaidQuestionCount() {
        int count = 0;
        for (QuestionSetCategory objQSC : ContentLoader.getQuestionCategoryDescriptor()) {
            if (objQSC.getItems() != null)
                for (QuestionSet objQS : objQSC.getItems()) {
                    if (objQS.getPaidCode() != null && !objQS.getPaidCode().equals(""))
                        count += objQS.getQuestionCount();
                }
        }
        return count;
    }

    protected void showMultiProductOfferButton(String promotionSku, String firebasePromotionSku) {

        // Without the Firebase config there is no list of multi SKUs, so the special-offer button
        // stays as it was.
        if (FirebaseConfigManager.getInstance() == null)
            return;

        List<Product> products = ProdManager.getProducts();
        String[] skusMulti = FirebaseConfigManager.getInstance().getSkusMulti();
        MyContentProvider objPP = AppLib.getContentProvider();

        // The bundle offer needs loaded products, multi SKUs and a content provider with bundled
        // products. If any is missing, nothing is changed.
        if ((products != null) && (skusMulti != null) && (objPP != null) && (objPP.getBundledProducts() != null)) {
            boolean multiProductFound = false;

            // set the price on a multi product button for each multi SKU found among the loaded products
            for (int i = 0; i < skusMulti.length; i++) {
                for (Product objProd : products) {
                    // Only SKUs found among the loaded products get a button. The break below
                    // stops the search after the first product match for each SKU.
                    if (skusMulti[i].equals(objProd.getSku())) {

                        // get button1 or button2
                        Button multiOfferButton = (i == 0) ? buttonMulti1 : buttonMulti2;
                        String multiSku = skusMulti[i];

                        // set button text
                        if ((promotionSku != null) && (!promotionSku.equals("")) && ProdManager.isProductValidityEqual(multiSku, promotionSku)) {
                            setPromoButton(context, multiOfferButton, promotionSku);
                        } else
                        if ((firebasePromotionSku != null) && (!firebasePromotionSku.equals("")) && ProdManager.isProductValidityEqual(multiSku, firebasePromotionSku)) {
                            setPromoButton(context, multiOfferButton, firebasePromotionSku);
                        } else {
                            // if we are here then there are no promotions
                            // if we do not have promotions from either
                            // shared preferences or from FB, then we highlight
                            // every product except the first one of several
                            boolean bShowAsBestValue = false;
                            // The best-value highlight needs both promotions to be null, not
                            // merely empty. For example, with ["A","B"] and no promotions, A is
                            // plain and B is highlighted, while a lone ["A"] is highlighted.
                            if ((promotionSku == null) && (firebasePromotionSku == null) && ((i != 0) || (skusMulti.length <= 1)))
                                bShowAsBestValue = true;
                            setButtonPriceFromSku(context, multiOfferButton, multiSku, bShowAsBestValue);
                        }

                        multiProductFound = true;
                        break;
                    }
                }
            }

            // If no multi SKU matched a loaded product, the titles and the special-offer button
            // are left unchanged.
            if (!multiProductFound)
                return;

            // set offer title with the number of bundled apps
            String strPaidQuestionCount = String.format(
                    context.getString(R.string.t_multiproduct_title),
                    objPP.getBundledProducts().length + 1
            );
            tBuyMultiProductTitle.setText(strPaidQuestionCount);
            tBuyMultiProductTitleBut.setText(strPaidQuestionCount);

            buttonSpecialOffer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The main app gets row id 1 and bundled app i gets id i + 2. Each row therefore sits below
     * the one before it through addApp's BELOW rule.
     */
    private void showMultiProductOffer() {

        MyContentProvider objPP = AppLib.getContentProvider();

        // add main app
        addApp(contApps, AppLib.APP_ID, 1);

        // add auxiliary apps
        String[] strBundledProducts = objPP.getBundledProducts();
        for (int i = 0; i < strBundledProducts.length; i++) {
            // The bundled short code is mapped to an index and then back to an EnumApps constant
            // by ordinal.
            EnumApps enumApp = EnumApps.byOrdinal(EnumApps.getIndexFromShortCode(strBundledProducts[i]));
            addApp(contApps, enumApp, i + 2);
        }

        // Switching containers and hiding the standard labels leaves only the bundle offer and its
        // multi buttons in view.
        contStandardOffer.setVisibility(View.GONE);
        contMultiProductOffer.setVisibility(View.VISIBLE);

        // hide standard labels
        tStandardOffer.setVisibility(View.GONE);
        tDialogMessage.setVisibility(View.GONE);
    }

    /**
     * The id doubles as the view id and as the anchor for layout order. The row with id 1 gets no
     * rule and stays at the top, and id 3 is placed below id 2.
     */
    private void addApp(RelativeLayout objCont, EnumApps objApp, int id) {
        // The row is inflated without a parent, so its layout params are built explicitly below
        // rather than taken from XML.
        RelativeLayout objAppRowCont = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_buy_apps, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        objAppRowCont.setId(id);

        // set layout position
        if (id > 1)
            layoutParams.addRule(RelativeLayout.BELOW, id - 1);

        objAppRowCont.setLayoutParams(layoutParams);

        // add app icon
        ImageView iIcon = objAppRowCont.findViewById(R.id.ImageViewAppIcon);
        iIcon.setImageResource(objApp.getIconResource());

        // add language flags
        RelativeLayout contLngFlags = objAppRowCont.findViewById(R.id.ContAppLngFlags);
        // The 13 dp flag size is converted to pixels before being passed to the adapter helper.
        AppsAdapter.buildAppLngFlags(context, contLngFlags, objApp.getSupportedLanguages(), Helper.dpToPx(13));

        TextView tAppName = objAppRowCont.findViewById(R.id.TextViewAppName);
        tAppName.setTypeface(AppLib.typefaceNormal);
        tAppName.setText(objApp.getAppName());

        // add description if available
        int descResourceId = objApp.getDescription();
        // A description id of 0 or less means none, and the description view keeps its layout
        // default.
        if (descResourceId > 0) {
            TextView tAppDesc = objAppRowCont.findViewById(R.id.TextViewAppDesc);
            tAppDesc.setTypeface(AppLib.typefaceLiteItalic);
            tAppDesc.setText(descResourceId);
        }

        objCont.addView(objAppRowCont);
    }

    private void showBalloon(View iInfo, int infoText) {

        // The arrow sits on the balloon's right edge, halfway along, and is aligned to the anchor,
        // so the tip points at the info icon.
        Balloon balloon = new Balloon.Builder(this.context)
                .setArrowSize(10)
                .setArrowOrientation(ArrowOrientation.RIGHT)
                .setArrowConstraints(ArrowConstraints.ALIGN_ANCHOR)
                .setArrowPosition(0.5f)
                // wrap content width is the builder's default (balloon 1.2.7 refuses a width below 1)
                .setTextSize(15f)
                .setTextTypeface(AppLib.typefaceNormal)
                .setCornerRadius(13f)
                .setAlpha(1f)
                .setText(this.context.getString(infoText))
                .setTextColor(ContextCompat.getColor(this.context, R.color.white))
                .setBackgroundColor(ContextCompat.getColor(this.context, R.color.button2_selected_color))
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setPadding(20)
                .build();

        balloon.show(iInfo);
    }

    @Override
    public void onStop(){
        this.dismiss();
    }

    /**
     * Returns true only when the promo product and its standard product both exist and both have
     * display prices. If not, the button is left unchanged and the result is false.
     */
    public static boolean setPromoButton(Context context, Button button, String promotionSku) {
        boolean pbRet = false;

        if ((promotionSku == null) || (promotionSku.isEmpty())) {
            return (pbRet);
        }

        Product product = ProdManager.getProductFromSku(promotionSku);
        // The standard SKU is derived from the promo SKU, and its price is shown struck through.
        // For a promo "P" mapping to "S", the label reads S's price small and struck, then P's
        // price large on a new line.
        String standardSku = ProdManager.getSKUFromPromoSKU(promotionSku);
        if (standardSku == null) {
            return (pbRet);
        }

        Product productStandard = ProdManager.getProductFromSku(standardSku);

        if ((product != null) && (productStandard != null)) {
            String priceDisplay = ProdManager.getProductPrice(context, product);
            String priceDisplayStandard = ProdManager.getProductPrice(context, productStandard);
            if ((priceDisplay != null) && (priceDisplayStandard != null)) {
                String priceText = "<strike><small>" + priceDisplayStandard +
                        "</small></strike><br><big>" + priceDisplay +
                        "</big>";
                // MyHtmlTagHandler receives any tags that the built-in HTML parser leaves
                // unhandled.
                button.setText(Html.fromHtml(priceText,null, new MyHtmlTagHandler()));
                button.getBackground()
                        .setColorFilter(Helper.getColor(AppLib.getContext(), R.color.button2_selected_color_wrong),
                                PorterDuff.Mode.MULTIPLY);
                // The tag becomes the promo SKU, so a click reports the promotion rather than the
                // standard product.
                button.setTag(promotionSku);

                //This line is done so we can resize the button
                // to fit promotion buttons
                button.setHeight(Helper.dpToPx(85));

                button.setVisibility(View.VISIBLE);
                pbRet = true;
            }
        }

        return (pbRet);
    }
}
