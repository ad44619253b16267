package com.zalladex.grammarlib.config;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.Promo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Singleton.
 *
 * Used for timed promos.
 *
 */

public class PromoManager {

    private static PrefManager prefManager = PrefManager.getInstance();

    private static PromoManager instance = null;

    private static List<Promo> promos = new ArrayList<>();

    public static synchronized PromoManager getInstance(){
        if(instance == null)
            instance = new PromoManager();

        return instance;
    }
    private PromoManager( ){

    }


    /**
     * Stores promo json and resets promo start time.
     *
     * @param json
     */
    public void persist(String json){
        // Null json is ignored and keeps the stored promo and its start time.
        if( json != null ){
            prefManager.setPromoJson(json);
            // Zero marks the start time as unset; getPromo replaces it with the current time on
            // the first read, which starts the validity-day countdown.
            prefManager.setPromoStartTstmp(0l);
        }
    }

    /**
     * Each time loads actual object from prefs.
     *
     * @return
     */
    private List<Promo> getFromPreferences(){
        String prefValue = prefManager.getPromo();
        if(prefValue == null) return null;

        List<Promo> promos = new ArrayList<>();
        Gson gson = new Gson();
        // Like setFromJson, a single stored object is read as a one-promo list, and malformed
        // stored json as no stored promo.
        Promo[] promosA;
        try {
            promosA = gson.fromJson(prefValue, Promo[].class);
        } catch (JsonParseException jpe){
            try {
                Promo promoA = gson.fromJson(prefValue, Promo.class);
                promosA = promoA != null ? new Promo[]{promoA} : null;
            } catch (JsonParseException e) {
                return null;
            }
        }
        if( promosA != null ){
            // Arrays.asList gives a fixed-size list; callers must not add to it or remove from it.
            promos = Arrays.asList(promosA);
            return promos;
        }
        return null;
    }

    /**
     * Updates only the in-memory promos, not prefs. Either a JSON array or a single promo object
     * is accepted, and unparsable input keeps the current list.
     */
    public void setFromJson(String json){
        Gson gson = new Gson();
        if( json != null){
            try {
                Promo[] promosA = gson.fromJson(json, Promo[].class);
                if (promosA != null) promos = Arrays.asList(promosA);
            } catch (JsonParseException jpe){
                // try single promo (without array)
                // throws exception if incoming data is not parsable to specified object (promo)
                try {
                    Promo promoA = gson.fromJson(json, Promo.class);
                    if (promoA != null) promos = Arrays.asList(promoA);
                } catch (JsonParseException e) {
                    // not parsable - keep current promos
                }
            }
        }
    }


    /**
     * Checks whether promo is enabled, matches app language (if checked),
     * is within its validity days and within "valid_from" - "valid_to" date range.
     *
     * @return
     */
    private boolean isPromoValid(Promo promo, long fbPromoStartTime, boolean checkLang){
        if( !promo.isEnabled()) return false;

        // check app language
        if (checkLang && !promo.getLng().equals("") && !promo.getLng().equals(LangManager.getInstance().getCurrentLanguage())){
            return false;
        }

        // check validity days if specified
        try {
            boolean validityExpired = false;
            // A non-numeric or missing value throws NumberFormatException and skips the
            // validity-day check entirely.
            Integer validDays = Integer.parseInt(promo.getValidDays());
            // Days are converted to milliseconds, e.g. 7 days is 7 * 86400000 = 604800000 ms after
            // the start time.
            if( fbPromoStartTime + validDays * 86400000L < System.currentTimeMillis()){
                // validity days are over
                validityExpired = true;
            }
            // Zero or negative days mean no day limit.
            if( validDays != null && validDays > 0 && validityExpired){
                return false;
            }
        } catch (NumberFormatException nfe){
        }


        // check valid dates specified  - as string in format yyyyMMdd want to use only if already set
        if(promo.getValidFrom().isEmpty() || promo.getValidTo().isEmpty()) return true;


        // check dates
        try {
            boolean valid = false;
            String currDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
            valid = Helper.dateWithinRange(promo.getValidFrom(), promo.getValidTo(), currDate, "yyyyMMdd");

            if (valid){
                // is active
            } else {
                // not active
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparsable dates disable the promo.
            return false;
        }

        return true;

    }


    /**
     * Returns valid promo.
     * @return
     */
    public Promo getPromo(){
        // check cached values from prefs first
        List<Promo> locPromos = getFromPreferences();
        if (locPromos != null){
            // add promo start time if not set
            long fbPromoStartTime = prefManager.getPromoStartTstmp();
            // The first read after persist fixes the start time, so validity days count from the
            // first display, not from the download.
            if (fbPromoStartTime < 1)
                prefManager.setPromoStartTstmp((fbPromoStartTime = System.currentTimeMillis()));

            Promo p = getValidPromo(locPromos, fbPromoStartTime);
            if (p != null){
                // we have cached object valid -- store it as a promos
                promos = locPromos;
                return p;
            }
        }

        // no cached objects are valid - return object from memory (or null if even that one is not valid - eg. expired);
        // its validity days count from the stored start time, or from now when none is set
        long fbPromoStartTime = prefManager.getPromoStartTstmp();
        return getValidPromo(promos, fbPromoStartTime > 0 ? fbPromoStartTime : System.currentTimeMillis());

    }

    /**
     * Returns null if no valid promo.
     * @return
     */
    private Promo getValidPromo (List<Promo> promos, long fbPromoStartTime){
        if (promos == null){
            return null;
        } else {
            // The language filter applies only when there is more than one promo; a single promo
            // is shown regardless of language.
            boolean checkLang = promos.size() == 1 ? false : true;
            for ( int i = 0; i < promos.size(); i++){
                Promo p = promos.get(i);
                if(isPromoValid(p, fbPromoStartTime, checkLang)){
                    // return first valid promo in list
                    return p;
                }
            }
            return null;
        }
    }
}
