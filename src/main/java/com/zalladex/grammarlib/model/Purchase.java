/*
 * Records one purchase by token, product SKU and time, stamping it with the app id and the
 * LangManager's current language at construction time.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.LangManager;

public class Purchase
{
    /**
     * Fields have package access, so code in this package can write them directly; outside it,
     * only datePurchase can change after construction.
     */
    int appId;

    String appLng;

    String purchaseToken;

    String productSku;

    long datePurchase;

    public Purchase(String purchaseToken, String productSku, long datePurchase)
    {
        this.purchaseToken = purchaseToken;
        this.productSku = productSku;

        appId = AppLib.APP_ID.value();
        appLng = LangManager.getInstance().getCurrentLanguage();

        this.datePurchase = datePurchase;
    }

    public String getPurchaseToken()
    {
        return purchaseToken;
    }

    public int getAppId()
    {
        return appId;
    }

    public String getAppLng()
    {
        return appLng;
    }

    public String getProductSku()
    {
        return productSku;
    }

    public long getDatePurchase()
    {
        return datePurchase;
    }

    public void setDatePurchase(long datePurchase)
    {
        this.datePurchase = datePurchase;
    }
}
