/*
 * Checks that only a full product unlocks content, that ProdManager adds and removes owned
 * products, and that a licence token stored through LicenceManager is served encrypted by the
 * app's own content provider. A stored multi-product is withdrawn when the check finds no
 * neighbour app holding a licence. Before each test preferences are cleared and a consumable is
 * stored to refresh the ownership cache.
 */
package com.zalladex.grammarlib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.util.Base64;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.lib.CryptoHelper;
import com.zalladex.grammarlib.model.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ownership of products and the multi-product licence shared through this app's provider. */
@RunWith(RobolectricTestRunner.class)
public class ProdManagerTest {

    @Before
    public void nothingOwned() {
        PrefManager.getInstance().getReader().edit().clear().commit();
        ProdManager.storeOwnedProduct(ProdManager.ITEM_SUPPORT_GOLD); // consumable: refreshes the cache
    }

    @Test
    public void onlyAFullProductUnlocks() {
        // The gold support item is owned after setup, yet it is not a full product.
        assertTrue(ProdManager.hasProduct(ProdManager.ITEM_SUPPORT_GOLD));
        assertFalse(ProdManager.hasFullProduct());

        ProdManager.storeOwnedProduct(ProdManager.ITEM_PCKG_1_SUB);
        assertTrue(ProdManager.hasFullProduct());

        ProdManager.removeOwnedProduct(ProdManager.ITEM_PCKG_1_SUB);
        // Removing the subscription turns hasFullProduct back to false.
        assertFalse(ProdManager.hasFullProduct());
        // without a full product nothing is removed
        ProdManager.removeOwnedProduct(ProdManager.ITEM_SUPPORT_GOLD);
        assertTrue(ProdManager.hasProduct(ProdManager.ITEM_SUPPORT_GOLD));
    }

    @Test
    public void multiProductFollowsNeighbourApps() throws Exception {
        String token = "MULT" + "0123456789012345678901234567890ab";
        LicenceManager.getInstance().storeLicenceToken(token);
        assertEquals(token, PrefManager.getInstance().getLicenceToken());
        // The first column of the provider's first row holds Base64 text. Decoding it and
        // decrypting it with CryptoHelper.decrRi, using the lower-cased Game password and the
        // fixed second value, must give back exactly the stored token.
        Cursor c = AppLib.getContext().getContentResolver()
                .query(AppLib.getContentProvider().getContentProviderUri(), null, null, null, null);
        assertTrue(c.moveToFirst());
        byte[] plain = CryptoHelper.decrRi(Base64.decode(c.getString(0), Base64.DEFAULT),
                new Game().getPw().toLowerCase(), "1963254892172453");
        assertEquals(token, new String(plain, "UTF-8"));

        // Storing the multi-product item makes hasFullProduct true until the neighbour check below
        // runs.
        ProdManager.storeOwnedProduct(ProdManager.ITEM_KEY_ACTIVATED_MULTIPRODUCT);
        assertTrue(ProdManager.hasFullProduct());
        // no neighbour app holds a licence here: the multi-product is taken away
        LicenceManager.getInstance().checkLicenceInNeighbourApps();
        assertFalse(ProdManager.hasFullProduct());
    }
}
