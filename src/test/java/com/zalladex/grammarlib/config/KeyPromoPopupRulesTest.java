/*
 * Checks the rules behind activation keys, dated promos, the interstitial delay read from remote
 * config and the automatic buy offer. Before each test the process is started, preferences are
 * cleared and a consumable is stored. day() turns an offset from today into a yyyyMMdd string.
 * keyStatus() and promo() feed such dates into the singleton managers and read back their
 * verdicts, so each assertion follows from one stored key or one persisted promo.
 */
package com.zalladex.grammarlib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalladex.grammarlib.AppProcess;
import com.zalladex.grammarlib.config.enums.EnumOffers;
import com.zalladex.grammarlib.config.firebase.FirebaseConfigManager;
import com.zalladex.grammarlib.model.ActivationKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/** The rules that activation keys, timed promos and the automatic buy offer rest on. */
@RunWith(RobolectricTestRunner.class)
public class KeyPromoPopupRulesTest {

    /**
     * One PrefManager singleton serves all tests; clean() wipes its preferences before each one.
     */
    private final PrefManager pm = PrefManager.getInstance();

    @Before
    public void clean() throws Exception {
        AppProcess.start();
        pm.getReader().edit().clear().commit();
        ProdManager.storeOwnedProduct(ProdManager.ITEM_SUPPORT_GOLD); // consumable: refreshes the full-product cache
    }

    /**
     * Formats now plus the offset as yyyyMMdd, so day(0) is today and day(-1) yesterday; parsed as
     * an int, such dates compare in calendar order. The long constant keeps offset times 86400000
     * ms from overflowing int.
     */
    private static String day(int fromToday) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }

    /**
     * A negative validTo stores no key, which gives status 0; otherwise a key with that expiry and
     * overuse days is stored and its status read back. The codes expected below are 2 for no
     * expiry, 1 for valid, -1 for expired within the overuse days and -2 for expired beyond them.
     */
    private static int keyStatus(int validTo, int daysOveruse) {
        ActivationKeyManager akm = ActivationKeyManager.getInstance();
        akm.setActivationKey(validTo < 0 ? null : new ActivationKey("TESTKEY0001", 1, 1, validTo, daysOveruse));
        akm.storeActivationKey();
        return akm.getActivationKeyStatus();
    }

    @Test
    public void activationKeyStatusNoKeyValidOveruseExpired() {
        assertEquals(0, keyStatus(-1, 0));                                  // no key
        assertEquals(2, keyStatus(0, 0));                                   // no expiry date
        assertEquals(1, keyStatus(Integer.parseInt(day(5)), 0));            // valid till a later day
        assertEquals(1, keyStatus(Integer.parseInt(day(5)), 10));           // overuse days start only after expiry
        assertEquals(-1, keyStatus(Integer.parseInt(day(-3)), 10));         // expired, within overuse days
        assertEquals(-2, keyStatus(Integer.parseInt(day(-30)), 10));        // expired, overuse days over
        assertEquals(-2, keyStatus(Integer.parseInt(day(-1)), 0));          // expired
        assertEquals("TESTKEY0001", pm.getActivationKey().getKey());       // the key was stored
        // Leaves the singleton manager holding no key, so no later test starts with this key set.
        keyStatus(-1, 0);
    }

    /**
     * setFromJson("[]") empties the in-memory promos first, so only the persisted array with one
     * enabled promo between from and to decides what getPromo returns.
     */
    private static Object promo(String from, String to) {
        PromoManager.getInstance().setFromJson("[]");
        PromoManager.getInstance().persist("[{\"enabled\":true,\"validFrom\":\"" + from + "\",\"validTo\":\"" + to + "\"}]");
        return PromoManager.getInstance().getPromo();
    }

    @Test
    public void promoIsValidOnlyWithinItsDates() {
        assertNotNull(promo(day(-2), day(2)));
        assertNotNull(promo(day(0), day(0)));   // both ends count
        assertNull(promo(day(1), day(5)));      // not started
        assertNull(promo(day(-5), day(-1)));    // over
    }

    @Test
    public void promoWithValidityDaysFromMemoryOrAsASingleStoredObject() {
        PromoManager.getInstance().setFromJson("[{\"enabled\":true,\"validDays\":\"7\"}]");
        assertNotNull(PromoManager.getInstance().getPromo());   // nothing stored: its days count from now
        PromoManager.getInstance().setFromJson("[]");
        PromoManager.getInstance().persist("{\"enabled\":true,\"validDays\":\"7\"}");
        assertNotNull(PromoManager.getInstance().getPromo());   // a pushed promo without an array
    }

    @Test
    public void noInterstitialDelayWithoutItsRemoteValue() {
        FirebaseConfigManager config = FirebaseConfigManager.getInstance();
        // The private defaults map of the Remote Config singleton is read by reflection and its
        // ad_interstitial_conf entry emptied. The old value is kept and restored in finally,
        // because the same singleton serves every other test.
        Map<String, String> values = ReflectionHelpers.getField(FirebaseRemoteConfig.getInstance(), "defaults");
        String conf = values.put("ad_interstitial_conf", "");
        // The manager's adInterstitialConf field is set to null so a value read earlier cannot
        // answer the query below.
        ReflectionHelpers.setField(config, "adInterstitialConf", null);
        try {
            assertNull(config.getValue(FirebaseConfigManager.PARAM_AD_DELAY_NEXT_MS));
        } finally {
            values.put("ad_interstitial_conf", conf);
        }
    }

    @Test
    public void buyOfferEveryFourthLaunchForUsersWithoutFullProduct() {
        PopupManager popups = new PopupManager();
        // Launch counts 1 to 8 are written before each setOfferTrigger call; only launches 4 and 8
        // (launch % 4 == 0) must give EnumOffers.PROMO, and every other launch must give null.
        for (int launch = 1; launch <= 8; launch++) {
            pm.getReader().edit().putInt(PrefManager.KEY_LAUNCHED_COUNT, launch).commit();
            popups.setOfferTrigger();
            assertEquals("launch " + launch, launch % 4 == 0 ? EnumOffers.PROMO : null, popups.displayPopup(false));
        }
        // Once a full subscription product is owned, no offer comes back even when displayPopup is
        // called with true.
        ProdManager.storeOwnedProduct(ProdManager.ITEM_PCKG_1_SUB);
        popups.setOfferTrigger();
        assertNull(popups.displayPopup(true));
    }
}
