/*
 * Sells products through Amazon's PurchasingService. initInapp registers a PurchasingListener
 * built around this object, and setup counts as finished once setAmazonUserId has stored a
 * non-null user id. Receipts given to handleReceipt go through handlePurchase, which updates the
 * owned products in ProdManager and reports fulfillment back to the service. Failures are shown to
 * the user as short toasts on the activity.
 */
package com.zalladex.grammarlib.inapp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.inapp.amazon.PurchasingListener;
import com.zalladex.grammarlib.inapp.amazon.UserIapData;
import com.toastfix.toastcompatwrapper.ToastHandler;

public class InAppBillingAmazon implements InAppBilling {

    String TAG = "InAppBillingAmazon";

    private Activity activity;
    /**
     * Current user and marketplace: null until a non-null id arrives through setAmazonUserId, and
     * reset to null when a null id arrives.
     */
    private UserIapData userIapData;

    public InAppBillingAmazon(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void initInapp() {
        PurchasingListener purchasingListener = new PurchasingListener(this);
        PurchasingService.registerListener(activity, purchasingListener);
    }

    public void buyClick(String sku) {
        // SKUs unknown to ProdManager are dropped silently, so no purchase request reaches the
        // service for them.
        if (!ProdManager.isDefinedProduct(sku)) {
            return;
        }

        PurchasingService.purchase(sku);
        Log.d(TAG, "buyClick: purchasing " + sku);
    }

    @Override
    public boolean isSetupFinished() {
        // True only after setAmazonUserId has stored a non-null id.
        return userIapData != null && userIapData.getAmazonUserId() != null;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean isProductsLoaded() {
        return false;
    }

    @Override
    public void loadProducts() {

    }

    public void setAmazonUserId(final String amazonUserId, final String marketplace) {
        if (amazonUserId == null) {
            if (userIapData != null) {
                userIapData = null;
            }
        } else if (userIapData == null || !amazonUserId.equals(userIapData.getAmazonUserId())) {
            userIapData = new UserIapData(amazonUserId, marketplace);
        }
    }

    /**
     * A cancelled receipt removes the SKU from owned products and sends no fulfillment. A known
     * SKU is stored as owned unless it is consumable, then marked FULFILLED; an unknown SKU is
     * marked UNAVAILABLE. For example, a known consumable is only marked FULFILLED and nothing is
     * stored. Any Throwable, whether from ProdManager or the service, ends in a retry toast.
     */
    public void handlePurchase(final Receipt receipt, final UserData userData) {
        try {
            String sku = receipt.getSku();
            if (receipt.isCanceled()) {
                ProdManager.removeOwnedProduct(sku);
            } else if (ProdManager.isDefinedProduct(sku)) {
                if (!ProdManager.isConsumableProduct(sku)) {
                    ProdManager.storeOwnedProduct(sku);
                }
                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
            } else {
                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.UNAVAILABLE);
            }
        } catch (Throwable throwable) {
            showMessage("Purchase cannot be completed, please retry");
        }
    }

    /**
     * Entitlements, consumables and subscriptions all take the same path; only the receipt's
     * product type decides the branch.
     */
    public void handleReceipt(final String sku, final Receipt receipt, final UserData userData) {
        switch (receipt.getProductType()) {
            case ENTITLED:
                handlePurchase(receipt, userData);
                break;
            case CONSUMABLE:
                handlePurchase(receipt, userData);
                break;
            case SUBSCRIPTION:
                handlePurchase(receipt, userData);
                break;
        }
    }

    public void purchaseFailed(final String requestId) {
        showMessage("Purchase failed!");
    }

    ///////////////////////////////////////////////////////////////////////////
    //                          Getters & Setters
    ///////////////////////////////////////////////////////////////////////////

    public UserIapData getUserIapData() {
        return userIapData;
    }

    /**
     * The activity given at construction is the toast's context.
     */
    public void showMessage(final String msg) {
        ToastHandler.showToast(activity, msg, Toast.LENGTH_SHORT);
    }
}
