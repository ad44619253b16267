/*
 * Runs Google Play Billing through a BillingManager and tracks two small state machines, one for
 * client setup and one for product loading, each an int with a start time. initInapp creates the
 * BillingManager with a listener, and a successful setup triggers loadProducts. loadProducts
 * queries one-time products, then subscriptions in a nested callback, and stores the combined
 * prices in ProdManager. Purchase updates from the listener reconcile the store's purchases with
 * the paid SKUs saved in PrefManager. They acknowledge or consume tokens, pass new purchases to
 * PurchaseManager and refresh the activity's menu when ownership changes.
 */
package com.zalladex.grammarlib.inapp;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.PurchaseManager;
import com.zalladex.grammarlib.inapp.google2.BillingManager;
import com.zalladex.grammarlib.model.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InAppBillingGoogle2 implements InAppBilling {
    BillingManager billingManager;
    Activity activity;

    /**
     * Setup state, one of the INIT_ values; only INIT_FINISHED_SUCCESS lets buyClick and
     * loadProducts proceed.
     */
    private int initStatus = INIT_NOT_STARTED;
    /**
     * Product loading state, one of the PRODUCT_INIT_ values.
     */
    private int productInitStatus = PRODUCT_INIT_NOT_STARTED;

    private static int PRODUCT_INIT_NOT_STARTED = 0;
    private static int PRODUCT_INIT_STARTED = 1;
    private static int PRODUCT_INIT_FINISHED_SUCCESS = 2;
    private static int PRODUCT_INIT_FINISHED_ERROR = 3;

    private static int INIT_NOT_STARTED = 0;
    private static int INIT_STARTED_NOT_FINISHED = 1;
    private static int INIT_FINISHED_SUCCESS = 2;
    private static int INIT_FINISHED_ERROR = 3;
    private static int INIT_FINISHED_DISCONNECTED = 4;

    private long productInitStartedMS = 0;
    private long initStartedMS = 0;
    /**
     * A setup or product load started less than this long ago blocks a new attempt; an older one
     * is treated as stuck and restarted.
     */
    private static int RETRY_TRESHOLD_MS = 5000;

    public InAppBillingGoogle2(Activity activity) {
        this.activity = activity;
        // Setup starts here, so the initInapp call the factory makes next finds a setup started
        // moments ago and returns without building a second client.
        initInapp();
    }

    @Override
    public void buyClick(String sku) {
        // Clicks before a successful setup are ignored without any message.
        if (billingManager != null && isSetupFinished()) {
            Product product = ProdManager.getProductFromSku(sku);
            if (product == null) {
                // The raw stored products preference is reported together with the missing SKU,
                // showing what ProdManager had at that moment.
                String serializedProducts = PrefManager.getInstance().getReader().getString("products", "");
                FirebaseCrashlytics.getInstance().recordException(new Exception("Product not found: " + sku + ", serialized products: " + serializedProducts));
                return;
            }

            // Uses the stored product's SKU and type, which loadProducts took from the store's
            // product details.
            billingManager.initiatePurchaseFlow(product.getSku(), product.getType());
        }
    }

    public boolean isSetupFinished() {
        return initStatus == INIT_FINISHED_SUCCESS;
    }

    public void destroy() {
        if (billingManager != null) {
            billingManager.destroy();
        }
    }

    @Override
    public void initInapp() {
        // Only a successful setup is final; error, disconnected and stale started states fall
        // through and build a fresh client.
        if (isSetupFinished()) {
            return;
        }
        // Example: setup started at 20000 ms; a call at 23000 ms returns here, while one at 26000
        // ms starts over.
        if (initStatus == INIT_STARTED_NOT_FINISHED && System.currentTimeMillis() - initStartedMS < RETRY_TRESHOLD_MS) {
            return;
        }

        // Marked as started before the client is created, so repeated calls within the threshold
        // are ignored.
        initStatus = INIT_STARTED_NOT_FINISHED;
        initStartedMS = System.currentTimeMillis();

        BillingManager.BillingUpdatesListener listener = new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
                // Product loading is chained to setup because loadProducts returns early until
                // initStatus is INIT_FINISHED_SUCCESS.
                initStatus = INIT_FINISHED_SUCCESS;
                loadProducts();
            }

            @Override
            public void onConsumeFinished(String token, int result) {
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchaseList) {
                // Collect information
                final List<String> fullProducts = ProdManager.getFullProductList();
                final List<String> consumables = ProdManager.getConsumableProductList();
                final List<String> availables = ProdManager.getNonPurchasableFullProductList();
                final PrefManager prefs = PrefManager.getInstance();
                // SKUs recorded as paid before this update, compared with the store's list to find
                // grants and revocations.
                List<String> alreadyPaidProducts = prefs.getPaidProductSKUs();
                if (alreadyPaidProducts == null) {
                    alreadyPaidProducts = new ArrayList<>();
                }

                // Handle new purchases
                List<String> paidProductSkus = new ArrayList<>();
                List<com.zalladex.grammarlib.model.Purchase> newPayments = new ArrayList<>();
                boolean updated = false;
                for (Purchase purchase : purchaseList) {
                    // Only the first product of each purchase is examined.
                    final String purchasedSku = purchase.getProducts().get(0);
                    if (fullProducts.contains(purchasedSku)) {
                        // Full product
                        paidProductSkus.add(purchasedSku);

                        int state = purchase.getPurchaseState();
                        // A previously paid SKU whose purchase is no longer PURCHASED (for example
                        // PENDING) loses ownership.
                        if (alreadyPaidProducts.contains(purchasedSku) && state != Purchase.PurchaseState.PURCHASED) {
                            ProdManager.removeOwnedProduct(purchasedSku);
                            updated = true;
                        } else {
                            // A newly PURCHASED SKU is stored, acknowledged by its token and
                            // queued for PurchaseManager; an already paid SKU that is still
                            // PURCHASED changes nothing.
                            if (!alreadyPaidProducts.contains(purchasedSku) && state == Purchase.PurchaseState.PURCHASED) {
                                ProdManager.storeOwnedProduct(purchasedSku);
                                updated = true;
                                // Acknowledge the new purchase
                                billingManager.acknowledgePurchase(purchase.getPurchaseToken());
                                // Keep the purchase for PurchaseManager
                                newPayments.add(new com.zalladex.grammarlib.model.Purchase(purchase.getPurchaseToken(), purchasedSku, purchase.getPurchaseTime()));
                            }
                        }
                    } else {
                        // Not full product - check if it's a consumable
                        if (consumables.contains(purchasedSku)) {
                            // Consumable tokens are consumed on every update so the item can be
                            // bought again; consumables are never stored as owned here.
                            billingManager.consumeAsync(purchase.getPurchaseToken());
                        }
                    }
                }
                // Called even with an empty list when nothing new was bought.
                PurchaseManager.getInstance().handlePurchasesFromIAP(newPayments);

                // Remove paid full products that are no longer purchased and not otherwise available
                for (int i = 0; i < alreadyPaidProducts.size(); i++) {
                    String sku = alreadyPaidProducts.get(i);
                    if (!paidProductSkus.contains(sku) && !availables.contains(sku)) {
                        ProdManager.removeOwnedProduct(sku);
                        updated = true;
                    }
                }

                if (updated) {
                    // Update UI
                    ((BaseActivity) activity).refreshMenuItems();
                }
            }

            @Override
            public void onBillingClientSetupFailure(int responseCode) {
                // Leaves initStatus at INIT_FINISHED_ERROR, so the next initInapp call rebuilds
                // the client.
                initStatus = INIT_FINISHED_ERROR;
                // The device locale's country goes into the log, or an empty string if it is null.
                Locale locale = AppLib.getContext().getResources().getConfiguration().locale;
                String countryCode = locale.getCountry();

                FirebaseCrashlytics.getInstance().log("INAPP not initilized properly, response code: " + String.valueOf(responseCode) + ", country:" + (countryCode != null ? countryCode : ""));
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is not final either: the next initInapp creates a new
                // BillingManager. Product state is left as it was.
                initStatus = INIT_FINISHED_DISCONNECTED;
            }
        };

        // Replaces any earlier BillingManager; the setup result arrives through the listener
        // above.
        billingManager = new BillingManager(this.activity, listener);
    }

    public boolean isProductsLoaded() {
        return productInitStatus == PRODUCT_INIT_FINISHED_SUCCESS;
    }

    // Inapp and subs products are queried separately
    private List<QueryProductDetailsParams.Product> getINAPPProductList() {
        // Each id from ProdManager's one-time list becomes an INAPP query entry; an empty list
        // gives an empty query.
        List<String> ids = ProdManager.getINAPPProductList();
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : ids) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        return products;
    }

    /**
     * Same as getINAPPProductList, but for ProdManager's subscription ids typed as SUBS.
     */
    private List<QueryProductDetailsParams.Product> getSUBProductList() {
        List<String> ids = ProdManager.getSUBSProductList();
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();

        for (String id : ids) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }
        return products;
    }

    /**
     * Queries the store only after a successful setup and only until one load has succeeded; a
     * load started less than RETRY_TRESHOLD_MS ago is left to finish. The one-time and
     * subscription results are collected into one list, turned into Product objects with a
     * formatted price and stored in ProdManager.
     */
    public void loadProducts() {
        if (billingManager == null || !isSetupFinished())
            return;
        if (isProductsLoaded()) {
            return;
        }

        if (productInitStatus == PRODUCT_INIT_STARTED && System.currentTimeMillis() - productInitStartedMS < RETRY_TRESHOLD_MS) {
            return;
        }

        productInitStatus = PRODUCT_INIT_STARTED;
        productInitStartedMS = System.currentTimeMillis();

        // Filled in the subscription callback, which runs after the one-time callback because that
        // query is issued from inside it.
        final List<Product> products = new ArrayList<>();

        billingManager.queryProductDetailsAsync(getINAPPProductList(), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                final List<ProductDetails> inappProductDetailsList = new ArrayList<>();

                // Response code 0 is BillingClient's OK. On failure the status becomes error, but
                // the subscription query still runs.
                if (billingResult.getResponseCode() == 0 && productDetailsList != null) {
                    //Success
                    inappProductDetailsList.addAll(productDetailsList);
                } else {
                    productInitStatus = PRODUCT_INIT_FINISHED_ERROR;
                    FirebaseCrashlytics.getInstance().log("LOAD PRODUCT, INAPP not initilized properly or missing product, response code: " + String.valueOf(billingResult.getResponseCode()) + " INAPP products size:" + (productDetailsList == null ? "null" : productDetailsList.size()));
                }

                //Now fetch SUBSCRIPTIONS
                billingManager.queryProductDetailsAsync(getSUBProductList(), new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        // A failure here also sets the error state, yet one-time products already
                        // collected are still processed below.
                        if (billingResult.getResponseCode() == 0 && productDetailsList != null) {
                            //Success
                            inappProductDetailsList.addAll(productDetailsList);
                        } else {
                            productInitStatus = PRODUCT_INIT_FINISHED_ERROR;
                            Locale locale = AppLib.getContext().getResources().getConfiguration().locale;
                            String countryCode = locale.getCountry();
                            FirebaseCrashlytics.getInstance().log("LOAD PRODUCT, SUBS not initilized properly or missing product, response code: " + String.valueOf(billingResult.getResponseCode()) + " INAPP products size:" + (productDetailsList == null ? "null" : productDetailsList.size()) + ", country:" + (countryCode != null ? countryCode : ""));
                        }

                        //Now load both inapp & subs
                        if (inappProductDetailsList != null && inappProductDetailsList.size() > 0) {
                            for (ProductDetails details : inappProductDetailsList) {
                                String productSku = details.getProductId();
                                String sType = details.getProductType();
                                String productPrice = null;

                                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = details.getSubscriptionOfferDetails();
                                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = details.getOneTimePurchaseOfferDetails();

                                // Subscriptions carry offer details and one-time products carry a
                                // one-time offer; a product with neither gets a null price.
                                if (subscriptionOfferDetails != null) {
                                    // Price of the first pricing phase of the first offer that has one
                                    for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails1 : subscriptionOfferDetails) {
                                        List<ProductDetails.PricingPhase> pricingPhaseList = subscriptionOfferDetails1.getPricingPhases().getPricingPhaseList();
                                        for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                                            productPrice = pricingPhase.getFormattedPrice();
                                            break;
                                        }
                                        // The inner break only leaves the phase loop; this check
                                        // ends the offer loop once a price has been taken, so
                                        // offers without phases are skipped.
                                        if (!pricingPhaseList.isEmpty()) {
                                            break;
                                        }
                                    }
                                } else if (oneTimePurchaseOfferDetails != null) {
                                    productPrice = oneTimePurchaseOfferDetails.getFormattedPrice();
                                }

                                Product product = new Product(productSku, productPrice, sType);
                                products.add(product);
                            }
                        }

                        // Success needs at least one product. If one query failed but the other
                        // returned products, the earlier error state is overwritten with success.
                        // With no products the status stays error, or started if both queries
                        // succeeded empty, so a later call tries again.
                        if (products != null && products.size() > 0) {
                            ProdManager.storeProducts(products);
                            productInitStatus = PRODUCT_INIT_FINISHED_SUCCESS;
                        }
                    }
                });

            }
        });
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        //nothing to do here
    }

}
