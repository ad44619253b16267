/*
 * Saves the app's licence token and mirrors multi-product licences into a content provider shared
 * with neighbouring apps. checkLicenceInNeighbourApps reads a full licence from that provider,
 * marks the multi-product as owned or not, and keeps the token in the single instance.
 * getLicTokenForDialog prefers the app's own saved token and falls back to that neighbour token.
 */
package com.zalladex.grammarlib.config;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.contentprovider.ContentProviderManager;

public class LicenceManager {

    private static LicenceManager instance;
    /**
     * Taken once when the class loads and used by the store method.
     */
    private static PrefManager prefMan = PrefManager.getInstance();
    public static final char LICENCE_PRODUCT_SEPARATOR = 0x3A; // :
    public static final char LICENCE_PRODUCT_SEPARATOR_AT = 0x4;
    public static final int LICENCE_TOKEN_LENGTH = 37;
    private static String TAG = "LICENCE MANAGER";
    private static final String MULTIPROD_LICENCE_PREFIX = "MULT";
    private String neighbourLicenceToken = null;

    private LicenceManager() {
    }

    public static synchronized LicenceManager getInstance() {
        if (instance == null) {
            instance = new LicenceManager();
        }
        return instance;
    }

    /**
     * True when the first four characters are "MULT"; a string shorter than four characters throws
     * StringIndexOutOfBoundsException.
     */
    public boolean isValidMultiProductLicence(String license) {
        return license.substring(0,4).equals(MULTIPROD_LICENCE_PREFIX);
    }

    /**
     * The token is always saved in preferences; only multi-product tokens are also written to the
     * provider.
     */
    public void storeLicenceToken(String licenceToken) {
        AppLib.writeLog(TAG, "storing licence OK");
        prefMan.setLicenceToken(licenceToken);
        if (isValidMultiProductLicence(licenceToken)) {
            AppLib.writeLog(TAG, "writing multilicence into content provider.");
            writeMultiProductLicenceIntoContentProvider(licenceToken);
        }
    }

    /**
     * Only clears the shared provider entry; the token saved in preferences is left as is.
     */
    public void removeLicenceByToken(String token) {
        if (isValidMultiProductLicence(token)) {
            writeMultiProductLicenceIntoContentProvider("");
        }
    }

    public void removeLicenceBySKU(String sku) {
        if (ProdManager.isMultiProduct(sku)) {
            writeMultiProductLicenceIntoContentProvider("");
        }
    }

    /**
     * A non-null neighbour licence marks "pckg_1_multiproduct" as owned, and a null one removes
     * it, so each call refreshes both the field and the owned state.
     */
    public void checkLicenceInNeighbourApps() {
        neighbourLicenceToken = null;
        if ((neighbourLicenceToken = ContentProviderManager.getInstance().getNeighbourAppsFullLicence()) != null ) {
            ProdManager.storeOwnedProduct("pckg_1_multiproduct");
        }
        else {
            ProdManager.removeOwnedProduct("pckg_1_multiproduct");
        }
    }

    private void writeMultiProductLicenceIntoContentProvider(String licenceToken) {
        ContentProviderManager.getInstance().storeLicenceToken(licenceToken);
    }

    /**
     * Returns only the first 15 characters, so any token shorter than that throws.
     */
    public String getLicTokenForDialog() {
        String licenseToken = PrefManager.getInstance().getLicenceToken();
        if (licenseToken == null) licenseToken = neighbourLicenceToken;
        if (licenseToken == null) return null;

        return licenseToken.substring(0, 15);
    }
}
