/*
 * Opens the app's page in the store selected by AppLib.APP_STORE, or builds a share link for it.
 * The public openAppStore picks a market and web URL prefix per store and hands them to the
 * private overload, which first starts a view intent for the market URI and, when no activity can
 * handle it, retries with the web URI. A null context is replaced by the application context.
 */
package com.zalladex.grammarlib.config;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.enums.EnumAppStores;

public class AppStoreManager {

    public static String GOOGLE_URL_APP_MARKET = "market://details?id=";
    public static String GOOGLE_URL_APP_WEB = "https://play.google.com/store/apps/details?id=";

    public static String AMAZON_URL_APP_MARKET = "amzn://apps/android?p=";
    public static String AMAZON_URL_APP_WEB = "http://www.amazon.com/gp/mas/dl/android?p=";

    public static String HUW_URL_APP_MARKET = "appmarket://details?id=";

    /**
     * For AMAZON both attempts use the web prefix and for HUW both use the market prefix; every
     * other store value uses the market prefix first and the web prefix as fallback.
     */
    public static void openAppStore(Context context, String appId) {
        if (AppLib.APP_STORE == EnumAppStores.AMAZON) {
            openAppStore(context, appId, AMAZON_URL_APP_WEB, AMAZON_URL_APP_WEB);
        } else if (AppLib.APP_STORE == EnumAppStores.HUW) {
            openAppStore(context, appId, HUW_URL_APP_MARKET, HUW_URL_APP_MARKET);
        } else {
            openAppStore(context, appId, GOOGLE_URL_APP_MARKET, GOOGLE_URL_APP_WEB);
        }
    }

    private static void openAppStore(Context context, String appId, String uriMarket, String uriWeb) {
            Uri uri = Uri.parse(uriMarket + appId);
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // The new-task flag lets the intent start from a non-activity context such as the
            // application context used when context is null.
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            if (context == null) {
                context = AppLib.getContext();
            }
            context.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            // Reached only when the market intent found no handling activity; the web URI is tried
            // next with the same appId.
            Uri weburi = Uri.parse(uriWeb + appId);
            Intent myAppLinkToMarket2 = new Intent(Intent.ACTION_VIEW, weburi);
            myAppLinkToMarket2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (context == null) {
                context = AppLib.getContext();
            }
            context.startActivity(myAppLinkToMarket2);
        }
    }

    /**
     * Returns only the URL prefix for the current store; the caller must append the app id.
     */
    public static String getAppShareLink() {
        if (AppLib.APP_STORE == EnumAppStores.AMAZON) {
            return AMAZON_URL_APP_WEB;
        } else if (AppLib.APP_STORE == EnumAppStores.HUW) {
            return HUW_URL_APP_MARKET;
        } else {
            return GOOGLE_URL_APP_WEB;
        }
    }
}
