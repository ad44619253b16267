/*
 * Keeps the catalogue of product SKUs and tracks which ones the user owns, with the owned list
 * persisted through PrefManager. storeOwnedProduct and removeOwnedProduct rewrite the stored list
 * and then recompute a cached full-product flag from fullProductList; hasFullProduct computes that
 * flag lazily on its first call. SKUs are classified only by substrings: "sub" separates
 * subscriptions from in-app items, "multi_all" marks multi-products, and "sub1m", "sub3m" and
 * "sub1y" decide validity. Validity then drives the price and billing texts and the mapping from
 * promo SKUs to SKU arrays from FirebaseConfigManager.
 */
package com.zalladex.grammarlib.config;

import android.content.Context;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.enums.EnumAppStores;
import com.zalladex.grammarlib.config.enums.EnumProductValidity;
import com.zalladex.grammarlib.config.firebase.FirebaseConfigManager;
import com.zalladex.grammarlib.model.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class for management of product config and owned products.
 *
 */
public class ProdManager {

    /**
     * Same strings Google Play Billing uses for one-time products and subscriptions.
     */
    public final static String PRODUCT_TYPE_FULL_GOOGLE = "inapp";
    public final static String PRODUCT_TYPE_SUB_GOOGLE = "subs";

    /**
     * Taken once when the class is initialised, so PrefManager must be usable by then.
     */
    private static PrefManager prefMan = PrefManager.getInstance();

    /**
     * Null means not computed yet; setHasFullProduct sets it to true or false on every path.
     */
    private static Boolean hasFullProduct = null;
    /**
     * Snapshot of the stored owned SKUs, refreshed only by setHasFullProduct; hasProduct reads
     * this copy and not prefs.
     */
    private static ArrayList<String> ownedProductList = null;

    /**
     * Also listed in nonPurchasableFullProductList, and owning it counts as owning a full product.
     */
    public final static String ITEM_KEY_ACTIVATED_FULL = "pckg_1_key";
    public final static String ITEM_KEY_ACTIVATED_MULTIPRODUCT = "pckg_1_multiproduct";
    public final static String ITEM_SUPPORT_BASIC = "support_us_basic";
    public final static String ITEM_SUPPORT_SILVER = "support_us_silver2";
    public final static String ITEM_SUPPORT_GOLD = "support_us_gold";

    public final static String ITEM_PCKG_1 = "pckg_1_v1";

    /**
     * isMultiProduct matches the same text as a literal rather than through this constant.
     */
    public final static String MULTIPRODUCT_PREFIX = "multi_all";

    /**
     * Not final; the lists below take the value it has at class initialisation, so a later
     * reassignment changes getProductSku's default but not the lists.
     */
    public static String ITEM_PCKG_1_SUB_PARENT = "pckg_1_sub_parent";
    public static String ITEM_PCKG_1_SUB = "pckg_1_sub1y_v1";


    // manage previously owned products
    private static ArrayList<String> fullProductList = new ArrayList<String>(Arrays.asList(
            "pckg_1"
            , "pckg_1_sub"
            , "pckg_1_sub2"
            , ITEM_PCKG_1_SUB_PARENT
            , "pckg_1_promo"
            , "pckg_1_sub_promo"
            , "pckg_1_promo2"
            , "pckg_1_sub_promo2"
            , ITEM_KEY_ACTIVATED_FULL
            , "pckg_1_sub3"
            , ITEM_PCKG_1_SUB
            , "pckg_1_sub3m_v1"
            , ITEM_PCKG_1
            , "pckg_1_sub1y_v2"
            , "pckg_1_sub3m_v2"
            , "pckg_1_v2"
            , "pckg_1_sub1y_v3"
            , "pckg_1_sub3m_v3"
            , "pckg_1_v3"
            , "pckg_1_sub1y_v4"
            , "pckg_1_sub3m_v4"
            , "pckg_1_v4"
            , "multi_all_sub1y_v1"
            , "multi_all_life_v1"
            , "multi_all_sub1y_v2"
            , "pckg_1_sub1m_v1" // 1month

            , "multi_all_sub3m_v1" // 3months
            , "multi_all_sub1m_v1" // 1month
            , "multi_all_life_promo" // lifetime
            , "multi_all_sub1m_v1_promo" // 1month
            , "multi_all_sub3m_v1_promo" // 3months
            , "multi_all_sub1y_v1_promo" // 1year
            , ITEM_KEY_ACTIVATED_MULTIPRODUCT

    ));

    // all defined product skus
    private static ArrayList<String> productList = new ArrayList<String>(Arrays.asList(
            ITEM_SUPPORT_BASIC
            , ITEM_SUPPORT_SILVER
            , ITEM_SUPPORT_GOLD

            , "pckg_1"
            , "pckg_1_sub"
            , "pckg_1_sub2"
            , ITEM_PCKG_1_SUB_PARENT
            , "pckg_1_promo"
            , "pckg_1_sub_promo"
            , "pckg_1_promo2"
            , "pckg_1_sub_promo2"
            , ITEM_KEY_ACTIVATED_FULL
            , "pckg_1_sub3"
            , ITEM_PCKG_1_SUB
            , "pckg_1_sub3m_v1"
            , ITEM_PCKG_1
            , "pckg_1_sub1y_v2"
            , "pckg_1_sub3m_v2"
            , "pckg_1_v2"
            , "pckg_1_sub1y_v3"
            , "pckg_1_sub3m_v3"
            , "pckg_1_v3"
            , "pckg_1_sub1y_v4"
            , "pckg_1_sub3m_v4"
            , "pckg_1_v4"
            , "multi_all_sub1y_v1"
            , "multi_all_life_v1"
            , "multi_all_sub1y_v2"
            , "pckg_1_sub1m_v1" // 1month

            , "multi_all_sub3m_v1" // 3months
            , "multi_all_sub1m_v1" // 1month
            , "multi_all_life_promo" // lifetime
            , "multi_all_sub1m_v1_promo" // 1month
            , "multi_all_sub3m_v1_promo" // 3months
            , "multi_all_sub1y_v1_promo" // 1year
            , ITEM_KEY_ACTIVATED_MULTIPRODUCT
    ));

    /**
     * None of these are in fullProductList, so owning only support items leaves hasFullProduct
     * false.
     */
    private static ArrayList<String> consumableProductList = new ArrayList<String>(Arrays.asList(
            ITEM_SUPPORT_BASIC
            , ITEM_SUPPORT_SILVER
            , ITEM_SUPPORT_GOLD
    ));

    /**
     * Both entries are also in fullProductList, so either one marks the user as owning a full
     * product.
     */
    private static ArrayList<String> nonPurchasableFullProductList = new ArrayList<String>(Arrays.asList(
            ITEM_KEY_ACTIVATED_FULL
            , ITEM_KEY_ACTIVATED_MULTIPRODUCT
    ));

    /**
     * Loaded from prefs by the first getProductFromSku call that finds stored products;
     * storeProducts writes prefs only, so this keeps the contents loaded first.
     */
    private static ArrayList<Product> products = null;

    private ProdManager() {
    }

    /**
     * Checks whether any full product has been bought.
     * Purchases are stored and checked locally (in prefs).
     */
    private static synchronized void setHasFullProduct(){
        // Refreshes the static snapshot first, because hasProduct in the loop below reads it.
        ownedProductList = prefMan.getPaidProductSKUs();
        // Nothing stored means no purchases at all.
        if (ownedProductList == null){
            hasFullProduct = false;
            return;
        }

        // check for each full product
        for ( int i =0; i < fullProductList.size(); i++){
            // Stops at the first owned full SKU, e.g. owning "pckg_1_promo" alone is enough.
            if (hasProduct(fullProductList.get(i))){
                hasFullProduct = true;
                return;
            }
        }
        // Reached when owned SKUs exist but none is a full product, e.g. only "support_us_basic".
        hasFullProduct = false;
    }

    /**
     * Returns false until hasFullProduct, storeOwnedProduct or removeOwnedProduct has loaded the
     * snapshot, even if prefs hold the SKU.
     */
    public static boolean hasProduct(String sku){
        if(ownedProductList == null) return false;

        // Exact, case-sensitive match.
        if(ownedProductList.contains(sku)) return true;

        return false;
    }

    /**
     * Stores sku as owned product.
     *
     * @param sku
     */
    public static synchronized void storeOwnedProduct(String sku){
        // Local list read fresh from prefs; it shadows the static snapshot, which is updated only
        // at the end.
        ArrayList<String> ownedProductList = prefMan.getPaidProductSKUs();
        if (ownedProductList == null){
            ownedProductList = new ArrayList<String>();
        }
        else{
            // A SKU already stored returns without writing prefs or recomputing the flag.
            if (ownedProductList.contains(sku) ) return;
        }

        ownedProductList.add(sku);
        // Persists the whole list, not just the new SKU.
        prefMan.setPaidProductSKUs(ownedProductList);

        // Recomputing here also reloads the snapshot, so hasProduct sees the new SKU at once.
        setHasFullProduct();
    }

    /**
     * Checks whether any full product has been bought.
     *
     * @return
     */
    public static boolean hasFullProduct(){
        // Only the first call computes; later calls return the cached value, which only store and
        // remove recompute.
        if (hasFullProduct == null){
            // init
            setHasFullProduct();
        }
        return hasFullProduct;
    }

    /**
     * Unlike fullProductList, productList also holds the three support SKUs, so these count as
     * defined.
     */
    public static boolean isDefinedProduct(String sku) { return productList.contains(sku); }

    /**
     * Removes sku from owned products.
     */
    public static synchronized void removeOwnedProduct(String sku) {
        // With no full product owned, nothing is removed, so a SKU in a consumable-only owned list
        // stays stored.
        if(!hasFullProduct()) return;

        ArrayList<String> ownedProductList = prefMan.getPaidProductSKUs();
        if (ownedProductList == null || ! ownedProductList.contains(sku) ) return;

        // Removes a single occurrence; storeOwnedProduct keeps the stored list free of duplicates.
        if(ownedProductList.remove(sku)){
            prefMan.setPaidProductSKUs(ownedProductList);
            // Multi-products also hold a licence entry, which is dropped together with ownership.
            if(isMultiProduct(sku)){
                LicenceManager.getInstance().removeLicenceBySKU(sku);
            }
            // Removing the last owned full SKU turns the flag false here.
            setHasFullProduct();
        }
    }

    public static boolean isConsumableProduct(String sku) {
        // Calls equals on sku, so a null sku throws NullPointerException.
        for(int i = 0; i < consumableProductList.size(); i++){
            if(sku.equals(consumableProductList.get(i))) return true;
        }
        return false;
    }

    /**
     * Returns the static list itself, so changes made by a caller affect every later ownership
     * check.
     */
    public static ArrayList<String> getFullProductList() { return fullProductList; }

    /**
     * Stores Product instances available in store locally (in prefs)
     *
     * @param productList
     */
    public static synchronized void storeProducts(List<Product> productList) {
        // Writes prefs only; the in-memory products list used by getProductFromSku keeps its
        // earlier contents.
        prefMan.setProducts(productList);
    }

    public static ArrayList<Product> getProducts() {
        // Reads prefs on every call, unlike getProductFromSku.
        return prefMan.getProducts();
    }

    public static Product getProductFromSku(String sku){
        if( products == null){
            // When prefs hold nothing, returns null and leaves the cache empty, so the next call
            // tries again.
            if((products = prefMan.getProducts()) == null) return null;
        }
        for ( int i = 0; i < products.size(); i++){
            Product p = products.get(i);
            // Returns the first product whose SKU matches exactly.
            if(p.getSku().equals(sku)) return p;
        }
        return null;
    }

    public static List<String> getConsumableProductList() {
        return consumableProductList;
    }

    public static List<String> getAllProductList() {
        // Full products come first, then the three support items; the activation keys are included
        // too.
        List<String> projectList = new ArrayList<>();
        projectList.addAll(getFullProductList());
        projectList.addAll(getConsumableProductList());
        return projectList;
    }

    public static List<String> getNonPurchasableFullProductList() {
        return nonPurchasableFullProductList;
    }

    public static List<String> getINAPPProductList() {
        List<String> list = new ArrayList<>();
        for ( String sku : getAllProductList()){
            // Any SKU containing "sub" is left out: "pckg_1_sub_parent" goes to the subscription
            // list, while "pckg_1_key" and "support_us_basic" stay here.
            if(sku.contains("sub")) continue;

            list.add(sku);
        }
        return list;
    }

    public static List<String> getSUBSProductList() {
        List<String> list = new ArrayList<>();
        for ( String sku : getAllProductList()){
            // The exact complement of getINAPPProductList over getAllProductList.
            if(sku.contains("sub")) list.add(sku);
        }
        return list;
    }


    /**
     * Returns SKU based on index
     */
    public static String getProductSku(int index){
        // With FirebaseConfigManager present, a configured SKU is used only when the index is in
        // range and product details for it are stored locally. For example, with configured skus
        // {"a","b"}, index 1 and "b" stored gives "b", while index 2 falls to the defaults and
        // returns null.
        List<Product> localProds = getProducts();
        if( FirebaseConfigManager.getInstance() != null){
            String[] skus = FirebaseConfigManager.getInstance().getSkus();
            if( skus != null){
                if(skus.length > index && getProductFromSku(skus[index]) != null) return skus[index];
            }
        } else {
            // Without FirebaseConfigManager, stores other than Google Play index into the stored
            // products; an empty or missing list falls through to the defaults.
            if(AppLib.APP_STORE != EnumAppStores.GOOGLE_PLAY && localProds != null && localProds.size() > 0){
                if(localProds.size() > index) return localProds.get(index).getSku();
                // Past the end of a non-empty list, this returns null without trying the defaults.
                return null;
            }
        }

        // defaults
        if(index == 0) return ITEM_PCKG_1_SUB;
        // Index 0 defaults to the current value of ITEM_PCKG_1_SUB and index 1 to ITEM_PCKG_1; any
        // other index gives null.
        if(index == 1) return ITEM_PCKG_1;

        return null;
    }


    /**
     * Appends validity of subscriptions as word to the price.
     *
     * @param ctx
     * @param p
     * @return
     */
    public static String getProductPrice(Context ctx, Product p){
        String price = "";

        String sku = p.getSku();

        // The validity word is always appended, so lifetime products get the lifetime text as
        // well.
        price = p.getPrice() + " / " + getProductValidityString(ctx, sku);


        return price;
    }


    /**
     * From SKU we get text of validity in given language.
     *
     * @param ctx
     * @param sku
     * @return
     */
    public static String getProductValidityString(Context ctx, String sku){
        String validity;

        // Order matters: "pckg_1_sub3m_v1" matches "sub3m" and gets three months before the
        // "pckg_1_sub3" test, which would call it a year. SKUs matching no test, such as
        // "pckg_1_sub2" or "pckg_1_sub" outside Amazon, fall through to lifetime.
        if( sku.toLowerCase().contains("sub1m")) {
            validity = ctx.getString(R.string.t_product_1_month);
        }else if (sku.toLowerCase().contains("sub3m") || (AppLib.APP_STORE == EnumAppStores.AMAZON && sku.equals("pckg_1_sub"))) {
            validity = ctx.getString(R.string.t_product_3_months);
        } else if (sku.toLowerCase().contains("sub1y") || sku.toLowerCase().contains("pckg_1_sub3")) {
            validity = ctx.getString(R.string.t_product_1_year);
        }else{
            // lifetime
            validity = ctx.getString(R.string.t_product_lifetime);
        }
        return validity;
    }


    public static boolean isMultiProduct(String sku){
        // Substring match anywhere, so "multi_all_sub1m_v1_promo" counts.
        return sku.contains("multi_all");
    }

    /**
     * Returns SKU with same validity of specific service (multi (with all services purchased) or standard).
     *
     * @param promoProduct
     * @return
     */
    public static String getSKUFromPromoSKU(String promoProduct){
        // Multi promos map to the multi SKU array and all others to the standard array.
        if(isMultiProduct(promoProduct)) return getMultiSKUFromPromoSKU(promoProduct);
        else return getStandardSKUFromPromoSKU(promoProduct);

    }

    /**
     * Returns SKU with same validity offset for standard product based on promo product
     *
     * @param promoProduct
     * @return
     */
    private static String getStandardSKUFromPromoSKU(String promoProduct){

        EnumProductValidity promoValidity = getProductValidityCode(promoProduct);
        // Dereferences FirebaseConfigManager.getInstance() directly, so it must exist;
        // getProductSku checks this, but this method does not.
        String[] skus = FirebaseConfigManager.getInstance().getSkus();

        if (skus != null){
            for (String sku : skus){
                // The first configured SKU with the same validity wins; a lifetime promo such as
                // "pckg_1_promo" maps to the first configured SKU without a subscription marker.
                if(promoValidity == getProductValidityCode(sku)) return sku;
            }
        }
        // Null when no SKUs are configured or none has the same validity.
        return null;
    }

    /**
     * Returns SKU with same validity offset for specific and multi-product based on promo product
     *
     * @param promoSKU
     * @return
     */
    public static String getMultiSKUFromPromoSKU(String promoSKU){
        EnumProductValidity promoValidity = getProductValidityCode(promoSKU);
        String[] skus = FirebaseConfigManager.getInstance().getSkusMulti();

        if (skus != null){
            for (String sku : skus){
                // E.g. "multi_all_sub3m_v1_promo" gives VALIDITY_3M and returns the first multi
                // SKU containing "sub3m".
                if(promoValidity == getProductValidityCode(sku)) return sku;
            }
        }
        return null;
    }

    /**
     * Checks the same validity
     * @param sku2
     */
    public static boolean isProductValidityEqual(String sku1, String sku2) {
        return getProductValidityCode(sku1) == getProductValidityCode(sku2);
    }

    // return validity based on product
    public static EnumProductValidity getProductValidityCode(String sku){

        // Same test order as getProductValidityString, but without the Amazon case, so
        // "pckg_1_sub" gives VALIDITY_LIFETIME on every store.
        if( sku.toLowerCase().contains("sub1m")) {
            return EnumProductValidity.VALIDITY_1M;
        } else if (sku.toLowerCase().contains("sub3m")){
            return EnumProductValidity.VALIDITY_3M;
        } else if (sku.toLowerCase().contains("sub1y") || sku.toLowerCase().contains("pckg_1_sub3")){
            return EnumProductValidity.VALIDITY_1Y;
        } else {
            // lifetime
            return EnumProductValidity.VALIDITY_LIFETIME;
        }
    }

    // return text indicating subscription type (1Y/3M/1M) in userlanguade
    public static String getSubscriptionBillingButtonTextAddition(Context ctx, String sku){
        String addition = "";
        EnumProductValidity validity = getProductValidityCode(sku);
        // VALIDITY_LIFETIME has no case, leaving the text empty.
        switch (validity){
            case VALIDITY_1M:
                addition = ctx.getString(R.string.subscription_billed_monthly);
                break;
            case VALIDITY_3M:
                addition = ctx.getString(R.string.subscription_billed_quaterly);
                break;
            case VALIDITY_1Y:
                addition = ctx.getString(R.string.subscription_billed_annualy);
                break;
        }
        // Only non-empty text is wrapped in HTML line-break, centring and small-text tags inside
        // parentheses; lifetime SKUs get an empty string.
        if(!addition.equals(""))
            addition ="<br><center><small>("+addition+")</small></center>";

        return addition;
    }


}
