/*
 * Builds and initialises the billing backend for the store in AppLib.APP_STORE through a lazily
 * created singleton: Amazon for the Amazon store, Google Play for any other.
 */
package com.zalladex.grammarlib.inapp;

import android.app.Activity;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.enums.EnumAppStores;

public class InapFactory {

    private static InapFactory instance;

    public static InapFactory getInstance() {
        if (instance == null) {
            instance = new InapFactory();
        }
        return instance;
    }

    private InapFactory() {
    }

    public InAppBilling getInapObject(Activity activity) {
        InAppBilling inapObject;
        if (AppLib.APP_STORE == EnumAppStores.AMAZON) {
            inapObject = new InAppBillingAmazon(activity);
            inapObject.initInapp();
        } else {
            inapObject = new InAppBillingGoogle2(activity);
            // The constructor has already started setup, so this call normally returns at once
            // inside the retry window.
            inapObject.initInapp();

        }
        return inapObject;
    }

}
