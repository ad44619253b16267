/*
 * Wraps one BillingClient for Google Play purchases. The constructor connects and, on success,
 * tells the listener setup finished and queries the owned in-app products and subscriptions; later
 * requests go through executeServiceRequest, which reconnects first when the connection was lost.
 * Purchases from those queries and from the store's purchase callback are merged into mPurchases,
 * and the whole list is passed to BillingUpdatesListener each time. A purchase starts with a
 * product details query and then launches the flow on the UI thread; acknowledge and consume run
 * as separate requests, with consume results reported per token.
 */
package com.zalladex.grammarlib.inapp.google2;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles all the interactions with the store through the Billing library: keeps the connection
 * of the BillingClient, queries product details and owned purchases, starts the purchase flow,
 * acknowledges and consumes. Results go to the BillingUpdatesListener.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Log tag for the warnings and debug lines below.
     */
    private static final String TAG = "BillingManager";

    /**
     * Callbacks for the owner: setup success or failure, disconnection, each consume result and
     * every change to the purchase list.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onConsumeFinished(String token, int result);
        void onPurchasesUpdated(List<Purchase> purchases);
        void onBillingClientSetupFailure(int responseCode);
        void onBillingServiceDisconnected();
    }

    /**
     * Built once in the constructor and dropped by destroy; every request goes through it.
     */
    private BillingClient mBillingClient;
    /**
     * True only between a successful setup and the next disconnect; executeServiceRequest reads it
     * to decide whether to reconnect first.
     */
    private boolean mIsServiceConnected;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final Activity mActivity;

    /**
     * All purchases known to this manager: the owned ones from the last query plus the new ones,
     * so the listener always gets the complete list.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();

    /**
     * Tokens handed to consumeAsync, created on first use; a token stays here after its consume
     * finishes.
     */
    private Set<String> mTokensToBeConsumed;

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // The library needs pending purchases enabled to build the client; this manager is its
        // purchase listener, so new purchases arrive in onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();

        // Start setup. The owned purchases are queried once the connection is there.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Setup is reported before the owned purchases are queried, so the listener knows
                // the client is ready when the list arrives.
                mBillingUpdatesListener.onBillingClientSetupFinished();
                queryPurchases();
            }
        });
    }

    /**
     * Called by the Billing library when new purchases are detected.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Any other response code, such as a cancelled flow, and a null list with OK are only
        // logged; the listener is not told.
        if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            mPurchases.addAll(purchases);
            // The listener receives the manager's own list, not a copy, holding every purchase
            // known so far; two owned from the last query plus one new purchase give three.
            mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
        } else {
            Log.w(TAG, "onPurchasesUpdated() got response code: " + billingResult.getResponseCode());
        }
    }

    /**
     * Starts the purchase flow: the product's details are fetched first, because the flow needs
     * them; a subscription is bought with its first offer.
     */
    public void initiatePurchaseFlow(final String productId, final String productType) {
        // A single product with the id and type as given, for example an in-app product or a
        // subscription.
        List<QueryProductDetailsParams.Product> products = Collections.singletonList(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(productType)
                        .build());

        queryProductDetailsAsync(products, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // For an unknown product or a failed query the flow is not started and the caller
                // is not told; the problem is only logged.
                if (billingResult.getResponseCode() != BillingResponseCode.OK
                        || productDetailsList == null || productDetailsList.isEmpty()) {
                    Log.w(TAG, "Product details not found for " + productId + ", response code: " + billingResult.getResponseCode());
                    return;
                }
                // Only the first details entry is used, since only one product was asked for.
                ProductDetails productDetails = productDetailsList.get(0);
                BillingFlowParams.ProductDetailsParams.Builder productParams =
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
                List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
                // In-app products have no subscription offers, so only a subscription gets an
                // offer token; with several offers the first in the list is used.
                if (offers != null && !offers.isEmpty()) {
                    productParams.setOfferToken(offers.get(0).getOfferToken());
                }
                final BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(productParams.build()))
                        .build();
                // The details callback may come on another thread, so the flow is launched on the
                // UI thread of the activity given to the constructor.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBillingClient.launchBillingFlow(mActivity, flowParams);
                    }
                });
            }
        });
    }

    public void queryProductDetailsAsync(final List<QueryProductDetailsParams.Product> products,
                                         final ProductDetailsResponseListener listener) {
        // Runs at once when connected, otherwise after a successful reconnect; a failed reconnect
        // drops the query and only reports the setup failure.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();
                mBillingClient.queryProductDetailsAsync(params, listener);
            }
        });
    }

    public void acknowledgePurchase(final String purchaseToken) {
        // Goes through the same connected-or-reconnect path; the result is only logged and nothing
        // reaches the listener.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
                mBillingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        Log.d(TAG, "Acknowledge finished, response code: " + billingResult.getResponseCode());
                    }
                });
            }
        });
    }

    /**
     * Consumes a purchase once: a token already being consumed is skipped.
     */
    public void consumeAsync(final String purchaseToken) {
        // Created lazily; the first token needs no contains check because the set is still empty.
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            return;
        }
        // Recorded before the request, so a second call with the same token returns early even
        // while the first consume is still in flight.
        mTokensToBeConsumed.add(purchaseToken);

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String token) {
                        // Each consume, successful or not, reports the library's token and
                        // response code.
                        mBillingUpdatesListener.onConsumeFinished(token, billingResult.getResponseCode());
                    }
                });
            }
        });
    }

    /**
     * Queries the owned in-app products and subscriptions and passes them all to the listener,
     * which replaces what it knew before; nothing is passed when a query fails.
     */
    private void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // In-app purchases are queried first and subscriptions only after that succeeds,
                // so both lists come from one pass.
                mBillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, final List<Purchase> inappPurchases) {
                                // A failed in-app query stops here and leaves mPurchases
                                // unchanged.
                                if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                                    Log.w(TAG, "queryPurchases() INAPP got response code: " + billingResult.getResponseCode());
                                    return;
                                }
                                mBillingClient.queryPurchasesAsync(
                                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                                        new PurchasesResponseListener() {
                                            @Override
                                            public void onQueryPurchasesResponse(BillingResult subsResult, List<Purchase> subsPurchases) {
                                                if (subsResult.getResponseCode() != BillingResponseCode.OK) {
                                                    Log.w(TAG, "queryPurchases() SUBS got response code: " + subsResult.getResponseCode());
                                                    return;
                                                }
                                                // The two lists are merged into a new list; one
                                                // owned product and one subscription give two
                                                // purchases.
                                                List<Purchase> purchases = new ArrayList<>(inappPurchases);
                                                purchases.addAll(subsPurchases);
                                                // Cleared right before the update so the owned list
                                                // replaces, instead of adding to, what
                                                // onPurchasesUpdated collected before.
                                                mPurchases.clear();
                                                // subsResult is OK here, so onPurchasesUpdated takes
                                                // its adding branch and notifies the listener.
                                                onPurchasesUpdated(subsResult, purchases);
                                            }
                                        });
                            }
                        });
            }
        });
    }

    public void destroy() {
        // Only a ready client is disconnected and dropped.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingResponseCode.OK) {
                    // Set before executeOnSuccess runs, so the queryPurchases started from the
                    // constructor's runnable executes at once instead of connecting again.
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    // On failure the pending request is dropped; only the listener is told, with
                    // the response code.
                    mBillingUpdatesListener.onBillingClientSetupFailure(responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Makes the next request reconnect first; nothing reconnects until such a request
                // comes.
                mIsServiceConnected = false;
                mBillingUpdatesListener.onBillingServiceDisconnected();
            }
        });
    }

    /**
     * Runs the request now when connected, otherwise after connecting again.
     */
    private void executeServiceRequest(Runnable runnable) {
        // After onBillingServiceDisconnected the flag is false, so a consume call first reconnects
        // and runs only if setup then returns OK.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }
}
