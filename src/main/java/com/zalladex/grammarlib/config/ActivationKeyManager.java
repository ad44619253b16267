/*
 * Keeps the single activation key of the app in memory and in preferences, and decides its state
 * from its yyyyMMdd expiry and its overuse days. The singleton loads the stored key on first use
 * and falls back to an embedded key when none is stored. activateKey and updateProduct send the
 * key to the server; both route a successful reply through handleActivationReponse, which checks
 * the hash and the product bit before storing the new key, then pass a string resource id (0 on
 * success) to their listener. Status and date checks compare calendar days only, by formatting and
 * parsing today through the same pattern.
 */
package com.zalladex.grammarlib.config;

import android.text.format.DateFormat;

import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.HttpHelper;
import com.zalladex.grammarlib.model.ActivationKey;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.ProductActivateRestClient;
import com.zalladex.grammarlib.net.msg.AbstractResponse;
import com.zalladex.grammarlib.net.msg.ProductActivateRequest;
import com.zalladex.grammarlib.net.msg.ProductActivateResponse;
import com.zalladex.grammarlib.net.msg.ProductInfoRequest;
import com.zalladex.grammarlib.net.msg.ProductInfoResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Response;

public class ActivationKeyManager {

    /**
     * Compared with the remaining days in checkToTriggerUpdate: an update is sent only when 0 to
     * 89 days remain.
     */
    public static int PERFORM_AUTOMATIC_UPDATE_MAX_DAYS_BEFORE_EXPIRATION = 90; //If 90 days to expiration it is possible to trigger update automatically behind the scene
    /**
     * Compared with the remaining days in checkToShowUpdateProductButton: the button shows when 0
     * to 29 days remain.
     */
    public static int SHOW_UPDATE_BUTTON_MAX_DAYS_BEFORE_EXPIRATION = 30; //If 30 days to expiration it is possible to show update button
    /**
     * An expired key still gets the update button while fewer than this many days have passed
     * since expiry.
     */
    public static int SHOW_UPDATE_BUTTON_MAX_DAYS_AFTER_EXPIRATION = 360; //If key expired it is possible/worth to update within 360 days
    /**
     * Appended to the returned key before hashing in handleActivationReponse; the server's hash
     * only matches if it used the same value.
     */
    public static String API_SECRET_SHARED = "API_SECRET_SHARED_PLACEHOLDER";

    private static ActivationKeyManager instance;

    PrefManager prefMan;

    private OnActivateKeyOnServerListener activateKeyOnServerListener;
    private OnUpdateKeyOnServerListener updateKeyOnServerListener;

    public void setOnActivateKeyOnServerListener(OnActivateKeyOnServerListener activateKeyOnServerListener) {
        this.activateKeyOnServerListener = activateKeyOnServerListener;
    }

    public void setOnUpdateKeyOnServerListener(OnUpdateKeyOnServerListener updateKeyOnServerListener) {
        this.updateKeyOnServerListener = updateKeyOnServerListener;
    }

    public interface OnActivateKeyOnServerListener {
        void onActivated(int resourceId);
    }

    public interface OnUpdateKeyOnServerListener {
        void onUpdated(int resourceId, ProductInfoResponse response);
    }

    private ActivationKey activationKey;

    /**
     * Private so that getInstance is the only way to build it. The stored key takes priority; the
     * embedded key is only tried when preferences hold no key.
     */
    private ActivationKeyManager() {
        prefMan = PrefManager.getInstance();
        loadKey();

        if (activationKey == null && AppLib.EMBEDED_KEY != null) {
            //If key is not in pref loads embeded key
            loadEmbededKey();
        }
    }

    /**
     * Synchronized so that two threads calling it first cannot build two managers, each loading
     * and possibly storing the embedded key.
     */
    public static synchronized ActivationKeyManager getInstance() {
        if (instance == null) {
            instance = new ActivationKeyManager();
        }

        return instance;
    }

    private void loadKey() {
        activationKey = prefMan.getActivationKey();
    }

    public ActivationKey getActivationKey() {
        return activationKey;
    }

    /**
     * Only changes the in-memory key; storeActivationKey must follow to persist it.
     */
    public void setActivationKey(ActivationKey activationKey) {
        this.activationKey = activationKey;
    }

    public void storeActivationKey() {
        prefMan.setActivationKey(activationKey);
    }

    /**
     * The null key is stored as well, so the next start finds no key in preferences and tries the
     * embedded key again.
     */
    public void removeKey() {
        setActivationKey(null);
        storeActivationKey();
        ProdManager.removeOwnedProduct("pckg_1_key");
    }

    // 0 = no key, 2 = valid without expiration, 1 = valid, -1 = expired but within overuse days, -2 = expired
    public int getActivationKeyStatus() {
        // Returns 0 for a missing key and for an expiry that cannot be parsed; 2 when validTo is
        // 0, meaning no expiry.
        if (activationKey == null) {
            return 0;
        }

        //Key without expiration date
        if (activationKey.getValidTo() == 0) {
            return 2;
        }

        // Formatting today and parsing it back drops the time of day, so the after() checks
        // compare whole days.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date todayDate;
        Date expireDate;

        try {
            String todayString = sdf.format(new Date());
            todayDate = sdf.parse(todayString);
            expireDate = sdf.parse(String.valueOf(activationKey.getValidTo()));

            // Example with expiry day D and 5 overuse days: D+3 gives -1, D+6 gives -2. On day D
            // itself after() is false, so it falls through to 1.
            if (activationKey.getDaysOveruse() > 0 && todayDate.after(expireDate)) {
                Calendar calendarOveruse = Calendar.getInstance();
                calendarOveruse.setTime(expireDate);
                calendarOveruse.add(Calendar.DATE, activationKey.getDaysOveruse());
                
                if (todayDate.after(calendarOveruse.getTime())) {
                    return -2;
                }

                return -1;
            }

            // Reached when there are no overuse days or the key is not yet past expiry; a key is
            // still valid on its expiry day.
            if (todayDate.after(expireDate)) {
                return -2;
            } else {
                return 1;
            }



        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Returns the expiry in the device's short date format, or null when there is no key or
     * validTo cannot be parsed.
     */
    public String getActivationKeySoftExpirationDate() {
        if (activationKey == null) {
            return null;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date todayDate;
        Date expireDate;

        try {
            String todayString = sdf.format(new Date());
            todayDate = sdf.parse(todayString);
            expireDate = sdf.parse(String.valueOf(activationKey.getValidTo()));

            return DateFormat.getDateFormat(AppLib.getContext()).format(expireDate);
        } catch (ParseException e) {
            return null;
        }
    }

    //This function will be running only once or until key is persisted
    private void loadEmbededKey() {
        // The key is only installed when the embedded value equals the one string checked here;
        // any other embedded value leaves the manager without a key.
        if (AppLib.EMBEDED_KEY.equals("MATIDRUIDE")) {
            // Built with fixed products, seats and expiry and no overuse days, then persisted, so
            // later starts load it through loadKey instead.
            ActivationKey key = new ActivationKey(AppLib.EMBEDED_KEY, 8, 1, 20181231, 0);
            setActivationKey(key);
            storeActivationKey();
            ProdManager.storeOwnedProduct("pckg_1_key");
        }
    }

    /**
     * The listener receives 0 on success, or a string resource id describing the failure; it is
     * called on every reply, including ones Gson turns into no model.
     */
    public void activateKey(String key) {
        ProductActivateRequest model = new ProductActivateRequest(key);
        ProductActivateRestClient client = new ProductActivateRestClient(AppLib.getContext());
        client.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean success, String response, Response errorResponse) {
                int responseId;
                ProductActivateResponse responseModel = new Gson().fromJson(response, ProductActivateResponse.class);
                if (responseModel == null) {
                    responseId = R.string.msg_error_activating_product;
                } else {
                    if (success) {
                        responseId = handleActivationReponse(responseModel);
                    } else {
                        responseId = AbstractResponse.handleErrorResponse(responseModel.getErrorCode());
                    }
                }

                if (activateKeyOnServerListener != null) {
                    activateKeyOnServerListener.onActivated(responseId);
                }
            }
        });

        client.activateProduct(model);
    }

    /**
     * Rejects the reply unless the Base64 SHA-256 hash of key plus shared secret equals the hash
     * the server sent, before any bits are trusted.
     */
    private int handleActivationReponse(ProductActivateResponse response) {
        String hash = response.getKey() + API_SECRET_SHARED;
        hash = HttpHelper.getBase64Hash(hash, "UTF-8", "SHA-256");
        if (!hash.equals(response.getHash())) {
            return R.string.key_status_invalid;
        }

        int productFlag = response.getProducts();
        // Each app owns one bit: APP_ID 3 gives 2^2 = 4. A products value of 5 (binary 101)
        // contains 4 and passes; 2 (binary 010) does not and returns key_not_4_product.
        int appFlag = (int) Math.pow(2, AppLib.APP_ID.value()-1);

        if ((productFlag & appFlag) != appFlag) {
            return R.string.key_not_4_product;
        }

        // Only a reply that passed both checks replaces and persists the key and marks the key
        // product as owned.
        ActivationKey key = new ActivationKey(response.getKey(), response.getProducts(), response.getSeats(), response.getValidTo(), response.getDaysOveruse());
        setActivationKey(key);
        storeActivationKey();
        ProdManager.storeOwnedProduct("pckg_1_key");

        return 0;
    }

    /**
     * Returns null when there is no key or the expiry cannot be parsed; callers read a negative
     * result as days already past expiry.
     */
    private Long getRemainingDays() {
        if (activationKey == null) {
            return null;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date todayDate;
        Date expireDate;

        try {
            String todayString = sdf.format(new Date());
            todayDate = sdf.parse(todayString);
            expireDate = sdf.parse(String.valueOf(activationKey.getValidTo()));

            Long remainingDays = Helper.dayDiffDays(expireDate, todayDate);
            return remainingDays;
        } catch (ParseException e) {
            return null;
        }
    }

    private boolean checkToTriggerUpdate() {
        if (activationKey == null || activationKey.getValidTo() == 0) { //No key or no expiration date
            return false;
        }

        Long remainingDays = getRemainingDays();
        if (remainingDays == null) {
            return false;
        }

        // Example: 45 days left triggers an update, 90 does not, and an expired key (negative
        // days) never does.
        if (remainingDays >= 0 && remainingDays < PERFORM_AUTOMATIC_UPDATE_MAX_DAYS_BEFORE_EXPIRATION) {
            return true;
        }
        return false;
    }

    public boolean checkToShowUpdateProductButton() {
        if (activationKey == null || activationKey.getValidTo() == 0) { //No key or no expiration date
            return false;
        }

        Long remainingDays = getRemainingDays();
        if (remainingDays == null) {
            return false;
        }

        //Not expired
        if (remainingDays >= 0 && remainingDays < SHOW_UPDATE_BUTTON_MAX_DAYS_BEFORE_EXPIRATION) {
            return true;
        }

        //Already expired NOT MORE then 360 days ago
        if (remainingDays < 0 && Math.abs(remainingDays) < SHOW_UPDATE_BUTTON_MAX_DAYS_AFTER_EXPIRATION) {
            return true;
        }

        return false;
    }

    /**
     * Does nothing, and calls no listener, unless the key is inside the automatic-update window of
     * checkToTriggerUpdate.
     */
    public void updateProduct() {
        if (!checkToTriggerUpdate()) {
            return;
        }

        ProductActivateRestClient client = new ProductActivateRestClient(AppLib.getContext());
        ProductInfoRequest model = new ProductInfoRequest(activationKey.getKey());
        client.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean success, String response, Response errorResponse) {
                int responseId;
                ProductInfoResponse responseModel = new Gson().fromJson(response, ProductInfoResponse.class);
                if (responseModel == null) {
                    responseId = R.string.msg_error_activating_product;
                } else {
                    if (success) {
                        // ProductInfoResponse is passed where a ProductActivateResponse is
                        // expected, so the reply gets the same hash and product-bit checks and, if
                        // they pass, replaces the stored key.
                        responseId = handleActivationReponse(responseModel);
                    } else {
                        responseId = AbstractResponse.handleErrorResponse(responseModel.getErrorCode());
                    }
                }

                if (updateKeyOnServerListener != null) {
                    // The parsed model is passed too and may be null when Gson produced no model.
                    updateKeyOnServerListener.onUpdated(responseId, responseModel);
                }
            }
        });

        client.productInfo(model);
    }
}
