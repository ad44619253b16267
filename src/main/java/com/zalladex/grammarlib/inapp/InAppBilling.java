/*
 * Contract each store's billing backend fulfils: set up, load products, buy a SKU, receive
 * activity results and release resources.
 */
package com.zalladex.grammarlib.inapp;

import android.content.Intent;

public interface InAppBilling {

    public abstract void buyClick(String sku);

    public abstract boolean isSetupFinished();

    public abstract void destroy();

    public abstract void initInapp();

    public void handleActivityResult(int requestCode, int resultCode, Intent data);

    public boolean isProductsLoaded();

    public void loadProducts();

}
