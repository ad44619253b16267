/*
 * Wraps one private SharedPreferences file as a process-wide singleton that stores the app's
 * settings, counters, timestamps and cached model objects. Each getter reads its key with a
 * default. Each setter writes through one shared editor and commits at once, so a value is on disk
 * before the setter returns. Complex objects are kept as JSON strings through Gson, and a few
 * getters also accept an older non-JSON encoding, telling the two apart by the first character.
 * Some defaults are not constants: the two recommendation flags fall back to a value computed from
 * whether an activation key is stored.
 */
package com.zalladex.grammarlib.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.lib.ObjectSerializer;
import com.zalladex.grammarlib.model.ActivationKey;
import com.zalladex.grammarlib.model.ConnectedParent;
import com.zalladex.grammarlib.model.Product;
import com.zalladex.grammarlib.model.Purchase;
import com.zalladex.grammarlib.model.User;
import com.zalladex.grammarlib.net.msg.TestResultAggrErrFirstInfoResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Key names are the on-disk identifiers, so renaming one orphans whatever was saved under the old
 * name; each "_VAL" constant is the default returned when its key is absent.
 */
public class PrefManager {

    /**
     * Backing store opened once in the constructor; getReader hands it out for direct reads.
     */
    protected SharedPreferences pref;
    /**
     * A single editor reused by every setter, so any edit left uncommitted on it is flushed by the
     * next commit from any other setter.
     */
    protected SharedPreferences.Editor editor;

    /**
     * Changing this name points every getter at a fresh, empty file and drops all saved values.
     */
    public static final String PREF_FILENAME = "MainPref";

    public static final String KEY_TESTS_LAUNCHED_COUNT = "launched_test_count";
    public static final String KEY_LAUNCHED_COUNT = "launched_count";
    private static final int KEY_TESTS_LAUNCHED_COUNT_VAL = 0;
    public static final String KEY_SHOW_ADS_NOW = "show_ads";
    private static final boolean KEY_SHOW_ADS_NOW_VAL = false;
    public static final String KEY_SHOW_POPUP_NOW = "show_popup";
    private static final int KEY_SHOW_POPUP_NOW_VAL = 0;
    private static final String KEY_ADS_ENABLED_FULL = "ads_enabled_full";
    private static final boolean KEY_ADS_ENABLED_FULL_VAL = false;
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_PAID_PROD = "is_paid";
    private static final String KEY_PAID_PROD_VAL = "";
    private static final String KEY_LICENCE_TOKEN = "licence_token";
    public static final String KEY_PROD = "products";
    private static final String KEY_PROD_VAL = "";
    public static final String KEY_RATE_US = "rate_us";
    /**
     * The current rating key holds an int; the older key holds a boolean and is only read by
     * getRateUs as a fallback.
     */
    public static final String KEY_RATE_US2 = "rate_us2";
    public static final String KEY_APP_ACTIVATION_KEY = "activation_key";
    public static final String KEY_APP_ACTIVATION_KEY_VAL = "";
    public static final String KEY_LAST_GP_PROD_CHECK = "last_gp_prod_check";
    private static final long KEY_LAST_GP_PROD_CHECK_VAL = 0;
    private static final String KEY_UPDATE_VERSION = "update_version";
    public static final String KEY_APP_LAST_LAUNCH_DATETIME = "app_last_launch";
    private static final long KEY_APP_LAST_LAUNCH_DATETIME_VAL = 0;
    private static final String KEY_USER = "user";
    public static final String KEY_APP_LANGUAGE = "app_language";
    public static final String KEY_APP_LANGUAGE_VAL = "";
    public static final String KEY_NOTIFICATION_TIMER_HOUR = "notification_timer_hour";
    public static final String KEY_NOTIFICATION_TIMER_MINUTE = "notification_timer_minute";
    public static final String KEY_NOTIFICATION_TESTPLAN_TODAY_TESTS_ENABLED = "notification_testplan_today_tests";
    private static final boolean KEY_NOTIFICATION_TESTPLAN_TODAY_TESTS_ENABLED_VAL = true;
    public static final String KEY_QUESTION_DELAY = "question_delay2";
    public static final int KEY_QUESTION_DELAY_VAL = 100000;
    private static final String KEY_QUESTION_COUNT = "question_count";
    private static final String KEY_LAST_TEST_AGGR_ERR_FIRST_INFO_TSTMP = "last_aggr_err_first_info_tstmp";
    private static final String KEY_LAST_TEST_AGGR_ERR_FIRST_INFO_DATA = "last_aggr_err_first_info_data";
    public static final String KEY_APP_SOUNDS_ENABLED = "app_sounds";
    private static final boolean KEY_APP_SOUNDS_ENABLED_VAL = true;
    public static final String KEY_UPGRADE_DATA_TARGET_VERSION = "upgrade_data_target_version";
    private static final String KEY_CONNECTED_PARENT = "connected_parent";
    public static final String KEY_RECOMMENDATION_POPUP_ENABLED = "recommendation_popup_enabled";
    /**
     * Parameter ids understood by getDefaultValue, not preference keys; they pick which computed
     * default to return.
     */
    private static final int PARAM_RECOMMENDATION_POPUP = 1;
    public static final String KEY_RECOMMENDATION_NOTIFICATION_ENABLED = "recommendation_notification_enabled";
    private static final int PARAM_RECOMMENDATION_NOTIFICATION = 2;
    public static final String KEY_HIDE_COMPLETED_PLANS_ENABLED = "hide_completed_plans";
    private static final String KEY_GRADING_SYSTEM = "grading_system";
    private static final String KEY_NOT_SHOW_REWARDED_VIDEO_DIALOG = "not_show_rewarded_video_dialog";

    //notification
    public static final String REQUEST_NOTIFICATION_PERMISSION_SHOWN = "request_perm_notification_shown";
    public static final String KEY_LAST_TEST_COUNT_NOTIFICATION_PERMISSION_ASKED = "last_test_count_notification_permission_asked";

    //-------------------------------------- common methods --------------------------------------
    private static PrefManager instance = null;
    /**
     * Takes its Context from AppLib rather than a parameter, so AppLib must already hold a context
     * when the first getInstance call runs.
     */
    protected PrefManager() {
        pref = AppLib.getContext().getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        editor = pref.edit();

    }

    /**
     * Created lazily on first call, and the same instance is returned after that.
     */
    public static PrefManager getInstance() {
        if(instance == null)
            instance = new PrefManager();
        return instance;
    }

    /**
     * Gives callers the raw preferences so they can read keys, such as the public ones, without a
     * dedicated getter.
     */
    public SharedPreferences getReader(){
        return pref;
    }

    public void setRateUs(int rate){
        editor.putInt(KEY_RATE_US2, rate);

        // commit changes
        editor.commit();
    }

    /**
     * Reads the int rating first; when it equals RATE_US_UNRATED, whether because it was never
     * stored or was stored that way, the legacy boolean decides. For example, int key absent and
     * old boolean true gives RATE_US_YES, while the boolean false or absent gives RATE_US_UNRATED.
     */
    public int getRateUs(){
        int rate = pref.getInt(KEY_RATE_US2, Constants.RATE_US_UNRATED);
        if(rate == Constants.RATE_US_UNRATED){
            // convert version 1
            boolean value1 = pref.getBoolean(KEY_RATE_US, false);
            if(value1) rate = Constants.RATE_US_YES;
            else rate = Constants.RATE_US_UNRATED;
        }

        return rate;
    }

    public void setUpdateVersion(int version) {
        editor.putInt(KEY_UPDATE_VERSION, version);

        // commit changes
        editor.commit();
    }

    public int getUpdateVersion() {
        return pref.getInt(KEY_UPDATE_VERSION, 0);
    }

    /**
     * Returns null when the key is absent or empty, or when decoding fails. The failure is
     * printed, not thrown.
     */
    public ArrayList<String> getPaidProductSKUs(){

        String value= pref.getString(KEY_PAID_PROD, KEY_PAID_PROD_VAL);
        if(value.length() < 1) return null;

        // A value starting with '{' or '[' is treated as JSON, and anything else goes to
        // ObjectSerializer as the older encoding. For example "[\"a\",\"b\"]" takes the Gson
        // branch and gives a two-element list.
        if(value.charAt(0) != '{' && value.charAt(0) != '[') {
            //usual java object, old format
            try {
                return (ArrayList<String>)ObjectSerializer.deserialize(value);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }else {
            //json format
            try {
                Gson gson = new Gson();
                return  gson.fromJson(value, new TypeToken<ArrayList<String>>(){}.getType());
            } catch (JsonParseException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Always writes JSON, so once saved the value takes the JSON branch of the getter.
     */
    public void setPaidProductSKUs(List<String> list){
        Gson gson = new Gson();
        String value = gson.toJson(list);
        if(value != null){
            editor.putString(KEY_PAID_PROD, value);

            // commit changes
            editor.commit();
        }
    }

    /**
     * Adds no values itself; it only commits whatever is pending on the shared editor.
     */
    public void setDefault() {
        // commit changes
        editor.commit();
    }

    public long getLastGPProductCheck(){
        return pref.getLong(KEY_LAST_GP_PROD_CHECK, KEY_LAST_GP_PROD_CHECK_VAL);

    }

    /**
     * Stores the current wall-clock time in milliseconds; the getter returns 0 until this has run
     * once.
     */
    public void setLastGPProductCheck(){
        editor.putLong(KEY_LAST_GP_PROD_CHECK, System.currentTimeMillis());
        editor.commit();
    }

    public int getLaunchedCount(){
        return pref.getInt(KEY_LAUNCHED_COUNT, 0);
    }

    /**
     * Read-then-write: the first call turns the absent value (0) into 1. Two callers racing on the
     * same count can both write the same number.
     */
    public void addLaunchedCount() {
        int count = getLaunchedCount();
        count += 1;

        editor.putInt(KEY_LAUNCHED_COUNT, count);

        // commit changes
        editor.commit();
    }

    public int getTestsLaunchedCount(){
        return pref.getInt(KEY_TESTS_LAUNCHED_COUNT, KEY_TESTS_LAUNCHED_COUNT_VAL);
    }

    /**
     * Same read-increment-commit pattern as addLaunchedCount, on the test counter.
     */
    public void addTestsLaunchedCount() {
        int count = getTestsLaunchedCount();
        count += 1;

        editor.putInt(KEY_TESTS_LAUNCHED_COUNT, count);

        // commit changes
        editor.commit();
    }

    public int getShowPopupNow(){
        return pref.getInt(KEY_SHOW_POPUP_NOW, KEY_SHOW_POPUP_NOW_VAL);
    }

    public void setShowPopupNow(int value) {
        editor.putInt(KEY_SHOW_POPUP_NOW, value);
        editor.commit();
    }

    public boolean isAdEnabledFull() {
        return pref.getBoolean(KEY_ADS_ENABLED_FULL, KEY_ADS_ENABLED_FULL_VAL);
    }

    public void setAdEnabledFull(boolean value) {
        editor.putBoolean(KEY_ADS_ENABLED_FULL, value);
        editor.commit();
    }

    /**
     * Only JSON is accepted here, with no older-format branch. Absence gives null.
     */
    public User getUser(){
        String value = pref.getString(KEY_USER, null);
        if(value == null) return null;

        //json format
        Gson gson = new Gson();
        return gson.fromJson(value, User.class);
    }

    public void setUser(User user){
        Gson gson = new Gson();
        String value = gson.toJson(user);
        if(value != null){
            editor.putString(KEY_USER, value);

            // commit changes
            editor.commit();
        }
    }

    public boolean isNotificationTestPlanTodayTestsEnabled(){
        return pref.getBoolean(KEY_NOTIFICATION_TESTPLAN_TODAY_TESTS_ENABLED, KEY_NOTIFICATION_TESTPLAN_TODAY_TESTS_ENABLED_VAL);
    }

    public void setNotificationTestPlanTodayTestsEnabled(boolean state) {
        editor.putBoolean(KEY_NOTIFICATION_TESTPLAN_TODAY_TESTS_ENABLED, state);
        editor.commit();
    }

    public int getQuestionDelay(){
        return pref.getInt(KEY_QUESTION_DELAY, KEY_QUESTION_DELAY_VAL);
    }

    public void setQuestionDelay(int delay) {
        editor.putInt(KEY_QUESTION_DELAY, delay);
        editor.commit();
    }

    public int getQuestionCountMode(){
        return pref.getInt(KEY_QUESTION_COUNT, 1);
    }

    public void setQuestionCountMode(int mode) {
        editor.putInt(KEY_QUESTION_COUNT, mode);
        editor.commit();
    }

    /**
     * Uses contains rather than the value, so a language explicitly saved as the empty default
     * still counts as set.
     */
    public boolean isSetAppLanguage(){
        return pref.contains(KEY_APP_LANGUAGE);
    }

    public String getAppLanguage(){
        return pref.getString(KEY_APP_LANGUAGE, KEY_APP_LANGUAGE_VAL);
    }

    public void setAppLanguage(String lang) {
        editor.putString(KEY_APP_LANGUAGE, lang);
        editor.commit();
    }

    public void setLicenceToken(String value) {
        editor.putString(KEY_LICENCE_TOKEN, value);
        editor.commit();
    }

    public String getLicenceToken(){
        return pref.getString(KEY_LICENCE_TOKEN, null);
    }

    /**
     * Same dual-format decoding as the product getters, except the JSON branch has no catch, so a
     * malformed JSON value propagates Gson's exception. A missing or empty key gives null, and
     * getDefaultValue treats null as unlicensed.
     */
    public ActivationKey getActivationKey(){
        String value = pref.getString(KEY_APP_ACTIVATION_KEY, KEY_APP_ACTIVATION_KEY_VAL);
        if(value.length() < 1) return null;

        if(value.charAt(0) != '{' && value.charAt(0) != '[') {
            //usual java object, old format
            try {
                return (ActivationKey)ObjectSerializer.deserialize(value);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }else {
            //json format
            Gson gson = new Gson();
            return  gson.fromJson(value, ActivationKey.class);

        }
    }

    /**
     * Passing null stores a null string, which the SharedPreferences editor treats as removing the
     * key, so the getter then sees the empty default and returns null.
     */
    public void setActivationKey(ActivationKey key) {
        Gson gson = new Gson();
        String value = key != null ? gson.toJson(key) : null;
        editor.putString(KEY_APP_ACTIVATION_KEY, value);

        // commit changes
        editor.commit();
    }

    /**
     * True whenever the key exists, even if its stored value decodes to nothing.
     */
    public boolean hasProductsSet(){
        return pref.contains(KEY_PROD);
    }

    /**
     * Null means absent, empty or undecodable. Callers use hasProductsSet to tell "never saved"
     * apart from a stored value.
     */
    public ArrayList<Product> getProducts(){
        String value = pref.getString(KEY_PROD, KEY_PROD_VAL);
        if(value.length() < 1) return null;

        if(value.charAt(0) != '{' && value.charAt(0) != '[') {
            //usual java object, old format
            try {
                return (ArrayList<Product>)ObjectSerializer.deserialize(value);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }else {
            //json format
            try {
                Gson gson = new Gson();
                return  gson.fromJson(value, new TypeToken<ArrayList<Product>>(){}.getType());
            } catch (JsonParseException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Returns false without writing only when Gson produces no string; otherwise it commits and
     * returns true.
     */
    public boolean setProducts(List<Product> list){
        Gson gson = new Gson();
        String value = gson.toJson(list);
        if(value == null) return false;

        editor.putString(KEY_PROD, value);

        // commit changes
        editor.commit();

        return true;
    }

    public long getAppLastLaunchDateTime(){
        return pref.getLong(KEY_APP_LAST_LAUNCH_DATETIME, KEY_APP_LAST_LAUNCH_DATETIME_VAL);
    }

    public void setAppLastLaunchDateTime() {
        editor.putLong(KEY_APP_LAST_LAUNCH_DATETIME, System.currentTimeMillis());

        editor.commit();
    }

    /**
     * 0 until setLastTestAggrErrFirstInfoTstmp has stored a time.
     */
    public long getLastTestAggrErrFirstInfoTstmp(){
        return pref.getLong(KEY_LAST_TEST_AGGR_ERR_FIRST_INFO_TSTMP, 0);
    }

    public void setLastTestAggrErrFirstInfoTstmp() {
        editor.putLong(KEY_LAST_TEST_AGGR_ERR_FIRST_INFO_TSTMP, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Parses the stored JSON array and indexes its entries by getCode, so lookups are by code
     * rather than by position. An empty array gives an empty map, and a missing key gives null.
     */
    public Map<String, TestResultAggrErrFirstInfoResponse> getLastTestAggrErrFirstInfoData() {
        String data = pref.getString(KEY_LAST_TEST_AGGR_ERR_FIRST_INFO_DATA, null);
        if(data == null) return null;

        Gson gson = new Gson();
        TestResultAggrErrFirstInfoResponse[] infoArray = gson.fromJson(data, TestResultAggrErrFirstInfoResponse[].class);
        if(infoArray == null) return null;

        Map<String, TestResultAggrErrFirstInfoResponse> infoMap = new HashMap<>();
        // When two entries share a code, the later one in the array replaces the earlier in the
        // map.
        for(int i = 0; i < infoArray.length; i++)
            infoMap.put(infoArray[i].getCode(), infoArray[i]);


        return infoMap;
    }

    /**
     * Stored verbatim with no validation; the getter expects a JSON array of response objects.
     */
    public void setLastTestAggrErrFirstInfoData(String data) {
        editor.putString(KEY_LAST_TEST_AGGR_ERR_FIRST_INFO_DATA, data);
        editor.commit();
    }

    public boolean isAppSoundsEnabled(){
        return pref.getBoolean(KEY_APP_SOUNDS_ENABLED, KEY_APP_SOUNDS_ENABLED_VAL);
    }

    public void setAppSoundsEnabled(boolean value) {
        editor.putBoolean(KEY_APP_SOUNDS_ENABLED, value);
        editor.commit();
    }

    /**
     * Written as a JSON list of Integers by setDataUpgrade and read back as a primitive int array,
     * for example [3,5] becomes {3, 5}.
     */
    public int[] getDataUpgrade(){
        String value = pref.getString(KEY_UPGRADE_DATA_TARGET_VERSION, null);
        if(value == null) return null;

        Gson gson = new Gson();
        return gson.fromJson(value, int[].class);
    }

    public void setDataUpgrade(ArrayList<Integer> upgraidVersion){
        Gson gson = new Gson();
        String value = gson.toJson(upgraidVersion);
        if(value != null){
            editor.putString(KEY_UPGRADE_DATA_TARGET_VERSION, value);

            // commit changes
            editor.commit();

        }

    }

    /**
     * Parsed into an ArrayList, and null when nothing has been saved.
     */
    public List<ConnectedParent> getConnectedParents(){
        String value = pref.getString(KEY_CONNECTED_PARENT, null);
        if(value == null) return null;

        return  new Gson().fromJson(value, new TypeToken<ArrayList<ConnectedParent>>(){}.getType());
    }

    public void setConnectedParents(List<ConnectedParent> list) {
        Gson gson = new Gson();
        String value = gson.toJson(list);
        if(value != null){
            editor.putString(KEY_CONNECTED_PARENT, value);

            // commit changes
            editor.commit();
        }
    }

    /**
     * With the key unset, the default follows the license state: true without an activation key,
     * false with one. Once the user sets the value, the license no longer matters.
     */
    public boolean isRecommendationPopupEnabled() {
        return pref.getBoolean(KEY_RECOMMENDATION_POPUP_ENABLED, getDefaultValue(PARAM_RECOMMENDATION_POPUP));
    }

    public void setRecommendationPopupEnabled(boolean value) {
        editor.putBoolean(KEY_RECOMMENDATION_POPUP_ENABLED, value);
        editor.commit();
    }

    /**
     * Defaults to true, so completed plans are hidden until the user turns this off.
     */
    public boolean isHideCompletedPlansEnabled() {
        return pref.getBoolean(KEY_HIDE_COMPLETED_PLANS_ENABLED, true);
    }

    public void setHideCompletedPlansEnabled(boolean value) {
        editor.putBoolean(KEY_HIDE_COMPLETED_PLANS_ENABLED, value);
        editor.commit();
    }

    /**
     * Same license-dependent default as the popup flag, through PARAM_RECOMMENDATION_NOTIFICATION.
     */
    public boolean isRecommendationNotificationEnabled() {
        return pref.getBoolean(KEY_RECOMMENDATION_NOTIFICATION_ENABLED, getDefaultValue(PARAM_RECOMMENDATION_NOTIFICATION));
    }

    public void setRecommendationNotificationEnabled(boolean value) {
        editor.putBoolean(KEY_RECOMMENDATION_NOTIFICATION_ENABLED, value);
        editor.commit();
    }

    public void setGradingSystem(int value) {
        editor.putInt(KEY_GRADING_SYSTEM, value);
        editor.commit();
    }

    public void setNotShowRewardedVideoDialog(boolean val) {
        editor.putBoolean(KEY_NOT_SHOW_REWARDED_VIDEO_DIALOG, val);
        editor.commit();
    }

    public boolean getNotShowRewardedVideoDialog() {
        return pref.getBoolean(KEY_NOT_SHOW_REWARDED_VIDEO_DIALOG, false);
    }

    /**
     * -1 marks "never chosen", as it is outside whatever values setGradingSystem is given.
     */
    public int getGradingSystem(){
        return pref.getInt(KEY_GRADING_SYSTEM, -1);
    }

    /**
     * Reads and decodes the activation key on every call, so each default check costs a preference
     * read. For example, with no key stored both recommendation params give true; any other param
     * gives true whatever the license.
     */
    public boolean getDefaultValue(int param){
        ActivationKey key = getActivationKey();
        boolean unlicensed = key == null;

        switch(param){
            case PARAM_RECOMMENDATION_POPUP: return unlicensed;
            case PARAM_RECOMMENDATION_NOTIFICATION: return unlicensed;
            default:
                return true;
        }
    }

    //---------------------------------------- purchases ----------------------------------------
    private static final String KEY_PURCHASES = "purchases";

    /**
     * Purchases are kept as a JSON object keyed by purchase token, and the whole map is read,
     * changed and rewritten on each call.
     */
    public void addPurchase(Purchase purchase) {
        HashMap<String, Purchase> purchasesMap = getPurchases();
        if(purchasesMap == null)  purchasesMap = new HashMap<>();
        else{
            //check whether it is already saved
            if(purchasesMap.containsKey(purchase.getPurchaseToken()))
                return;
        }

        purchasesMap.put(purchase.getPurchaseToken(), purchase);

        //save it
        Gson gson = new Gson();
        String value = gson.toJson(purchasesMap);
        if(value != null){
            editor.putString(KEY_PURCHASES, value);

            // commit changes
            editor.commit();
        }
    }

    /**
     * Null when no purchase has ever been saved; otherwise a map from purchase token to purchase.
     */
    public HashMap<String, Purchase> getPurchases() {
        String value = pref.getString(KEY_PURCHASES, null);
        if(value == null) return null;

        //json format
        Gson gson = new Gson();
        return gson.fromJson(value, new TypeToken<HashMap<String, Purchase>>(){}.getType());
    }

    /**
     * Does nothing when the map or the token is missing, and rewrites the map only after an actual
     * removal.
     */
    public void removePurchase(Purchase purchase){
        HashMap<String, Purchase> purchasesMap = getPurchases();
        if(purchasesMap == null) return;

        if(purchasesMap.containsKey(purchase.getPurchaseToken())) {

            //remove it
            purchasesMap.remove(purchase.getPurchaseToken());

            //save it
            Gson gson = new Gson();
            String value = gson.toJson(purchasesMap);
            if (value != null) {
                editor.putString(KEY_PURCHASES, value);

                // commit changes
                editor.commit();
            }
        }
    }

    //------------------------------------------ promo ------------------------------------------
    private static final String KEY_PROMO_JSON = "promo_json";
    private static final String KEY_PROMO_START_TSTMP = "promo_json_start_tstmp";

    /**
     * The promo payload is stored verbatim; getPromo returns the same string, or null if never
     * set.
     */
    public void setPromoJson(String json) {
        editor.putString(KEY_PROMO_JSON, json);
        editor.commit();
    }

    public String getPromo() {
        return pref.getString(KEY_PROMO_JSON, null);
    }

    public long getPromoStartTstmp() {
        return pref.getLong(KEY_PROMO_START_TSTMP, 0);
    }

    /**
     * Unlike the other timestamp setters, the time comes from the caller instead of
     * System.currentTimeMillis.
     */
    public void setPromoStartTstmp(long tstmp) {
        editor.putLong(KEY_PROMO_START_TSTMP, tstmp);
        editor.commit();
    }

    //----------------------------- parent client child profile sync -----------------------------

    public static final String KEY_PC_CHILD_PROFILE_CLOUD_SYNC_ENABLED = "child_profile_sync_enabled";

    /**
     * Off by default, so cloud sync of the child profile starts only after
     * setPCChildProfileEnabled(true).
     */
    public boolean isPCChildProfileSyncEnabled() {
        return pref.getBoolean(KEY_PC_CHILD_PROFILE_CLOUD_SYNC_ENABLED, false);
    }

    public void setPCChildProfileEnabled(boolean value) {
        editor.putBoolean(KEY_PC_CHILD_PROFILE_CLOUD_SYNC_ENABLED, value);
        editor.commit();
    }

    //----------------------------------------- rating ---------------------------------------------

    private static final String KEY_SHOW_RATING_COUNTER = "show_rating_counter";

    public int getShowRatingCounter() {
        return pref.getInt(KEY_SHOW_RATING_COUNTER, 0);
    }

    /**
     * Read-increment-commit like the launch counters; clearShowRatingCounter writes 0 back
     * explicitly rather than removing the key.
     */
    public void addShowRatingCounter() {
        int i = getShowRatingCounter();
        i++;

        editor.putInt(KEY_SHOW_RATING_COUNTER, i);
        editor.commit();
    }

    public void clearShowRatingCounter() {
        editor.putInt(KEY_SHOW_RATING_COUNTER, 0);
        editor.commit();
    }

    //------------------------------------ notification hour ---------------------------------------

    public int getNotificationTimerHour() {
        return pref.getInt(KEY_NOTIFICATION_TIMER_HOUR, 17); //5pm
    }

    public void setNotificationTimerHour(int val){
        editor.putInt(KEY_NOTIFICATION_TIMER_HOUR, val);

        editor.commit();
    }

    /**
     * Together with the hour getter, this gives a default time of 17:00 when neither is set.
     */
    public int getNotificationTimerMinute() {
        return pref.getInt(KEY_NOTIFICATION_TIMER_MINUTE, 0);
    }

    public void setNotificationTimerMinute(int val) {
        editor.putInt(KEY_NOTIFICATION_TIMER_MINUTE, val);
        editor.commit();
    }

    //------------------------------------ request permission ---------------------------------------

    public boolean getNotificationPermissionRequestShown(){
        return pref.getBoolean(REQUEST_NOTIFICATION_PERMISSION_SHOWN, false);
    }

    /**
     * Only ever writes true; no method in this class sets the flag back to false.
     */
    public void setNotificationPermissionRequestShown(){
        editor.putBoolean(REQUEST_NOTIFICATION_PERMISSION_SHOWN, true);
        editor.commit();
    }

    /**
     * The caller passes the count to record, and the getter gives 0 until it is stored.
     */
    public void setLastTestCountNotificationPermissionAsked(int val) {
        editor.putInt(PrefManager.KEY_LAST_TEST_COUNT_NOTIFICATION_PERMISSION_ASKED, val);
        editor.commit();
    }

    public int getLastTestCountNotificationPermissionAsked(){
        return pref.getInt(PrefManager.KEY_LAST_TEST_COUNT_NOTIFICATION_PERMISSION_ASKED, 0);
    }
}
