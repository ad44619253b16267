/*
 * Shows three support purchase tiers and a rate button, with each tier button labelled by its
 * store price. onCreate initialises the base activity, sets the layout, wires all views in
 * buildView and only then starts in-app billing through initInapp. Tier containers and their
 * buttons both route to onClick, which drops clicks within a second of the last one, refuses
 * purchases when no in-app object exists, and passes the tier's product id to buyClick; buildView
 * looks up prices by the same id strings.
 */
package com.zalladex.grammarlib.activity.supportus;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.AppStoreManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.model.Product;
import com.toastfix.toastcompatwrapper.ToastHandler;

public class SupportUsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Minimum gap in milliseconds between two handled clicks, measured on the elapsedRealtime
     * clock.
     */
    private static final int CHECK_DOUBLECLICK_TIME_MS=1000;

    private Button bBasic;
    private Button bSilver;
    private Button bGold;
    private Button bRate;
    private TextView tvAdFree;
    private ConstraintLayout rlBasic;
    private ConstraintLayout rlSilver;
    private ConstraintLayout rlGold;
    private TextView tvFull;
    private TextView tvFullDesc;
    private TextView tvBasic;
    private TextView tvSilver;
    private TextView tvGold;
    private TextView tvBasicDesc;
    private TextView tvSilverDesc;
    private TextView tvGoldDesc;
    private TextView tvRateUs;
    private TextView tvThankYou;

    /**
     * Starting at zero lets the first click pass, because elapsedRealtime counts from boot; only a
     * click in the first second after boot would be dropped.
     */
    private long mLastClickTime=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();

        setContentView(R.layout.activity_support_us);

        getMyActionBar().setDisplayHomeAsUpEnabled( true );

        buildView();

        // Prices were read in buildView before this call, and nothing in this class updates the
        // button labels afterwards.
        initInapp(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each tier's product id string is used here for its price and again in onClick for the
     * purchase, so the two copies must stay identical.
     */
    private void buildView() {
        rlBasic= findViewById(R.id.ContBasic);
        rlBasic.setOnClickListener(this);

        rlSilver= findViewById(R.id.ContSilver);
        rlSilver.setOnClickListener(this);

        rlGold= findViewById(R.id.ContGold);
        rlGold.setOnClickListener(this);


        tvFull= findViewById(R.id.TextViewBuyFull);
        tvFull.setTypeface(AppLib.typefaceNormal);

        tvFullDesc= findViewById(R.id.TextViewBuyFullDesc);
        tvFullDesc.setTypeface(AppLib.typefaceLite);



        tvBasic= findViewById(R.id.TextViewFullBasic);
        tvBasic.setTypeface(AppLib.typefaceNormal);

        tvSilver= findViewById(R.id.TextViewFullSilver);
        tvSilver.setTypeface(AppLib.typefaceNormal);

        tvGold= findViewById(R.id.TextViewFullGold);
        tvGold.setTypeface(AppLib.typefaceNormal);

        tvBasicDesc= findViewById(R.id.TextViewFullBasicDesc);
        tvBasicDesc.setTypeface(AppLib.typefaceLite);

        tvSilverDesc= findViewById(R.id.TextViewFullSilverDesc);
        tvSilverDesc.setTypeface(AppLib.typefaceLite);

        tvGoldDesc= findViewById(R.id.TextViewFullGoldDesc);
        tvGoldDesc.setTypeface(AppLib.typefaceLite);


        bBasic= findViewById(R.id.ButtonBuyBasic);
        bBasic.setTypeface(AppLib.typefaceBold);
        bBasic.setOnClickListener(this);
        setButtonPrice(bBasic, "support_us_basic");

        bSilver= findViewById(R.id.ButtonBuySilver);
        bSilver.setTypeface(AppLib.typefaceBold);
        bSilver.setOnClickListener(this);
        setButtonPrice(bSilver, "support_us_silver2");

        bGold= findViewById(R.id.ButtonBuyGold);
        bGold.setTypeface(AppLib.typefaceBold);
        bGold.setOnClickListener(this);
        setButtonPrice(bGold, "support_us_gold");

        bRate= findViewById(R.id.ButtonRate);
        bRate.setTypeface(AppLib.typefaceBold);
        bRate.setOnClickListener(this);


        tvRateUs= findViewById(R.id.TextViewRateUs);
        tvRateUs.setTypeface(AppLib.typefaceNormal);

        tvThankYou= findViewById(R.id.TextViewThankYou);
        tvThankYou.setTypeface(AppLib.typefaceBold);
    }

    @Override
    public void onClick(View v) {
        // ignore repeated clicks within a second
        if (SystemClock.elapsedRealtime() - mLastClickTime < CHECK_DOUBLECLICK_TIME_MS){
            return;
        }
        // Stored before the in-app check, so a click rejected for missing billing still starts a
        // new one-second window.
        mLastClickTime = SystemClock.elapsedRealtime();

        if(getInappObject()==null) {
            ToastHandler.showToast(this, getString(R.string.msg_inapp_disabled), Toast.LENGTH_SHORT);
            return;
        }

        // A tier's container and button buy the same product; the tier is chosen by view id, not
        // by the product stored in the button tag.
        if(v.getId() == R.id.ContBasic || v.getId() == R.id.ButtonBuyBasic) {
            getInappObject().buyClick("support_us_basic");

        } else if(v.getId() == R.id.ContSilver || v.getId() == R.id.ButtonBuySilver) {
            getInappObject().buyClick("support_us_silver2");

        } else if(v.getId() == R.id.ContGold || v.getId() == R.id.ButtonBuyGold) {
            getInappObject().buyClick("support_us_gold");

        } else if(v.getId() == R.id.ButtonRate) {
            // Reached only when an in-app object exists, since the check above returns first; it
            // opens the store page for this app's package name.
            AppStoreManager.openAppStore(this, getPackageName());
        }
    }

    /**
     * When ProdManager has no product for the id, the button shows the not-available text and its
     * tag is set to null.
     */
    private void setButtonPrice(Button button, String productId) {
        Product product = ProdManager.getProductFromSku(productId);
        String price;
        if(product != null)
            price = product.getPrice();
        else
            price = getString(R.string.t_product_not_available);

        button.setText(price);
        button.setTag(product);
    }


}
