/*
 * Sends in-app purchases to a server and keeps a queue of them in prefs so that unsent ones can be
 * resent. handlePurchasesFromIAP queues and posts each purchase, first registering a user account
 * when the user has no GUID. storeQueuedPurchases resends the queue without adding to it. Each
 * server reply is handled in a listener: a success carries an encrypted licence response whose
 * validity decides whether LicenceManager stores or removes the token, and error code 3 drops the
 * SKU from owned products. The purchase then leaves the queue, except after a success whose
 * licence cannot be decrypted or parsed, which returns early and leaves it queued.
 */
package com.zalladex.grammarlib.config;

import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.model.Purchase;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.PurchaseRestClient;
import com.zalladex.grammarlib.net.msg.AbstractResponse;
import com.zalladex.grammarlib.net.msg.ErrorResponse;
import com.zalladex.grammarlib.net.msg.LicenceResponse;
import com.zalladex.grammarlib.net.msg.UserAccountRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public class PurchaseManager {

    private static String TAG = "PurchaseManager";

    private static PurchaseManager instance = null;

    private static PrefManager prefMan = PrefManager.getInstance();

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     */
    public static synchronized PurchaseManager getInstance(){
        if(instance == null){
            instance = new PurchaseManager();
        }
        return instance;
    }

    private PurchaseManager() {
    }

    /**
     * Handles purchases coming from iAP.
     *
     */
    public void handlePurchasesFromIAP(final List<Purchase> purchases){
        // A null or empty list does nothing.
        if(purchases != null && purchases.size() >= 1){
            // handle server
            if(AppLib.getUser_2().getUserGuid() == null){
                // need to register first
                registerUserAndStorePurchases(purchases, true);
            }else {
                storePurchases(purchases, true);
            }
        }
    }

    /**
     * Sends locally queued purchases to server.
     */
    public void storeQueuedPurchases(){
        HashMap<?, Purchase> ps = prefMan.getPurchases();
        if(ps == null) return;

        // These are already in the queue, so addToLocalStore is false and they are not added
        // again.
        storePurchases(new ArrayList<>(ps.values()), false);
    }

    private void registerUserAndStorePurchases(final List<Purchase> purchases, final boolean addToLocalStore) {
        // The account is created with the nick only; the other request fields are null.
        UserAccountRequest usReq = new UserAccountRequest(AppLib.getUser_2().getNick(), null, null, null, null);
        final AccountManager am = new AccountManager(AppLib.getContext());
        am.setOnResponseRetrievedListener(new AccountManager.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean success, String guid) {
                // Purchases are queued only inside storePurchases, so if account creation fails
                // they are logged as an error but neither queued nor sent.
                if(success)
                    storePurchases(purchases, addToLocalStore);
                else
                    LogManager.getInstance().logException(new Exception("Error creating account"));

            }
        });
        am.createAccount(usReq, null);
    }

    /**
     * Sends purchase to server and removes it from local queue once the server responded.
     *
     * @param p
     */
    private void storePurchaseOnServer(final Purchase p){
        AppLib.writeLog(TAG, "storing purchase");
        PurchaseRestClient client = new PurchaseRestClient(AppLib.getContext());
        client.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean success, String responseString, Response response) {
                if(success){
                    AppLib.writeLog(TAG, "storing purchase - OK");

                    // licence response is coming - store it to local storage so we can remove from local later

                    // decrypt licence response
                    String decryptedLicenceResponse = AbstractResponse.decrypt(responseString);
                    // Returning here skips removePurchase below, so the purchase stays queued for
                    // a later storeQueuedPurchases.
                    if(decryptedLicenceResponse == null){
                        LogManager.getInstance().logException(new Exception("License response decryption error."));
                        return;
                    }

                    LicenceResponse r = new Gson().fromJson(decryptedLicenceResponse, LicenceResponse.class);
                    if(r == null){
                        LogManager.getInstance().logException(new Exception("License response object conversion error."));
                        return;
                    }
                    // A valid licence keeps its token; an invalid one removes the licence with
                    // that token.
                    if(r.isLicenceValid()) {
                        LicenceManager.getInstance().storeLicenceToken(r.getToken());
                    }else{
                        LicenceManager.getInstance().removeLicenceByToken(r.getToken());
                    }

                }else{
                    AppLib.writeLog(TAG, "storing purchase - ERROR");

                    // Error bodies are parsed as plain JSON, unlike the encrypted success body.
                    ErrorResponse er = new Gson().fromJson(responseString, ErrorResponse.class);
                    // error code 3: purchase rejected by server
                    if(er.getErrorCode() == 3){
                        // Through ProdManager this also drops the licence when the SKU is a
                        // multi-product.
                        ProdManager.removeOwnedProduct(p.getProductSku());
                    }
                }

                // remove purchase from list - do it here for problems and for success
                prefMan.removePurchase(p);
            }
        });
        client.storePurchase(p);
    }

    private void storePurchases(List<Purchase> purchases, boolean addToLocalStore){
        for ( Purchase p : purchases){
            // Queued before sending, so the entry exists when the reply handler removes it.
            if(addToLocalStore) prefMan.addPurchase(p);
            storePurchaseOnServer(p);
        }
    }

}
