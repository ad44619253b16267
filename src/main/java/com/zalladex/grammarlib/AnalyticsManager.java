package com.zalladex.grammarlib;

import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.firebase.FirebaseAnalyticsManager;

/**
 * Analytics set up once per app launch: creating the singleton starts Firebase Analytics and
 * records whether the user has the full product.
 */
public class AnalyticsManager {
    private static AnalyticsManager instance;

    /**
     * The instance is created on the first call. The user property is therefore set once per
     * process, with the product state at that moment.
     */
    public static AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /**
     * Needs AppLib.getContext() to be available.
     */
    private AnalyticsManager() {
        FirebaseAnalyticsManager.getInstance().setUserProperty(FirebaseAnalyticsManager.USER_PROPERTY_IS_FULL,
                ProdManager.hasFullProduct() ? FirebaseAnalyticsManager.USER_PROPERTY_IS_FULL_VAL_PAID : FirebaseAnalyticsManager.USER_PROPERTY_IS_FULL_VAL_FREE);
    }
}
