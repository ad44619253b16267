/*
 * Decides when the offer popup should show, using the launch count and a stored flag.
 * setOfferTrigger sets the flag on qualifying launches and displayPopup reads and then clears it.
 */
package com.zalladex.grammarlib.config;

import com.zalladex.grammarlib.config.enums.EnumOffers;
import com.zalladex.grammarlib.config.firebase.FirebaseConfigManager;

public class PopupManager {
    private static final int SHOW_OFFER_UPSELL_FIRST = 2;
    private static final int SHOW_OFFER_UPSELL_FREQUENCY = 4;

    private PrefManager prefMan;

    private FirebaseConfigManager firebaseConfigManager;

    public PopupManager() {
        this.prefMan = PrefManager.getInstance();
        this.firebaseConfigManager = FirebaseConfigManager.getInstance();
    }

    public void setOfferTrigger() {
        int launchedCnt = prefMan.getLaunchedCount();

        // Example: launches 4, 8 and 12 qualify; launch 2 passes the first check but 2 % 4 is not
        // 0, so the first trigger is at 4.
        if (launchedCnt >= SHOW_OFFER_UPSELL_FIRST && launchedCnt % SHOW_OFFER_UPSELL_FREQUENCY == 0 && !ProdManager.hasFullProduct()) {
            prefMan.setShowPopupNow(EnumOffers.FREE_TO_FULL.value());
        }
    }

    /**
     * Null when the full product is owned, or when no flag is stored and no translation offer is
     * asked for; otherwise clears the flag and returns PROMO whatever value was stored.
     */
    public EnumOffers displayPopup(boolean showTranslationOffer) {
        if (ProdManager.hasFullProduct()) return null;
        if (prefMan.getShowPopupNow() == 0 && !showTranslationOffer) {
            return null;
        }
        //by default
        prefMan.setShowPopupNow(0);
        return EnumOffers.PROMO;
    }

}
