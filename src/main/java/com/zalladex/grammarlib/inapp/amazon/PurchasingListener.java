/*
 * Turns each Amazon IAP callback into calls on InAppBillingAmazon or ProdManager. A user response
 * sets or clears the Amazon user, a product response stores the store's products, a purchase
 * response hands its receipt on, asks for purchase updates or reports the failure, and purchase
 * updates hand each receipt on, page by page.
 */
package com.zalladex.grammarlib.inapp.amazon;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.inapp.InAppBillingAmazon;
import com.zalladex.grammarlib.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the Amazon IAP callbacks and passes their results to InAppBillingAmazon: the current
 * user, the store's products (stored with ProdManager), purchases and purchase updates.
 */
public class PurchasingListener implements com.amazon.device.iap.PurchasingListener {

    /**
     * Receives every result; this listener keeps no state of its own.
     */
    private final InAppBillingAmazon iapManager;

    public PurchasingListener(InAppBillingAmazon iapManager) {
        this.iapManager = iapManager;
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
            // Id and marketplace are passed together from the same user data.
            iapManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
        } else {
            // FAILED or NOT_SUPPORTED: no user, so no purchase can be made
            iapManager.setAmazonUserId(null, null);
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        // A failed product request leaves the stored products as they were.
        if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
            return;
        }
        List<Product> products = new ArrayList<>();
        for (com.amazon.device.iap.model.Product p : response.getProductData().values()) {
            // A subscription maps to the subscription type and every other Amazon product type to
            // the full type, using the same type constants as the Google products.
            String type = p.getProductType() == ProductType.SUBSCRIPTION
                    ? ProdManager.PRODUCT_TYPE_SUB_GOOGLE : ProdManager.PRODUCT_TYPE_FULL_GOOGLE;
            products.add(new Product(p.getSku(), p.getPrice(), type));
        }
        // An empty result is not stored, so it cannot wipe the earlier product list.
        if (products.size() > 0) {
            ProdManager.storeProducts(products);
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                Receipt receipt = response.getReceipt();
                // The response's user data goes with the receipt, keyed by the receipt's SKU.
                iapManager.handleReceipt(receipt.getSku(), receipt, response.getUserData());
                break;
            case ALREADY_PURCHASED:
                // the entitlement comes back with the next purchase updates
                PurchasingService.getPurchaseUpdates(false);
                break;
            default:
                // FAILED, INVALID_SKU, NOT_SUPPORTED
                iapManager.purchaseFailed(response.getRequestId().toString());
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            return;
        }
        // Each receipt of this page is handed on; a failed updates request has already returned
        // above.
        for (Receipt receipt : response.getReceipts()) {
            iapManager.handleReceipt(receipt.getSku(), receipt, response.getUserData());
        }
        if (response.hasMore()) {
            // With false, the next call continues after this page instead of starting over, so
            // each page of receipts passes through the loop above once.
            PurchasingService.getPurchaseUpdates(false);
        }
    }
}
