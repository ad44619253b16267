package com.zalladex.grammarlib;

import com.zalladex.grammarlib.config.contentprovider.AbstractLicenceContentProvider;
import com.zalladex.grammarlib.config.contentprovider.ContentProviderManager;
import com.zalladex.grammarlib.config.contentprovider.MyContentProvider;
import com.zalladex.grammarlib.config.enums.EnumApps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * This app's licence provider (authority "&lt;package&gt;.GrammarENFContentProvider"): shares the
 * multi-product licence token with the neighbour apps and names the neighbours whose licences
 * are checked and which are bundled in the multi-product offer.
 */
public class GrammarENFContentProvider extends AbstractLicenceContentProvider implements MyContentProvider {

    /** The other apps of the family; this app is GRAMMAR_ENF. */
    private static final String[] NEIGHBOURS = new String[]{
            ContentProviderManager.PROVIDER_GRAMMAR_SK,
            ContentProviderManager.PROVIDER_GRAMMAR_CZ,
            ContentProviderManager.PROVIDER_CHEMISTRY,
            ContentProviderManager.PROVIDER_MATH,
            ContentProviderManager.PROVIDER_GRAMMAR_ES,
            ContentProviderManager.PROVIDER_GRAMMAR_DE,
            ContentProviderManager.PROVIDER_GRAMMAR_PL,
            ContentProviderManager.PROVIDER_PHYSICS,
            ContentProviderManager.PROVIDER_GRAMMAR_EN,
            ContentProviderManager.PROVIDER_GRAMMAR_ESF
    };

    public GrammarENFContentProvider() {
        // This is kept equal to the class's simple name, which ends the authority named above.
        setProviderClassName("GrammarENFContentProvider");
    }

    @Override
    public String[] getProviderMap() {
        // This returns the static array itself, so a caller changing it would change it for every
        // later call.
        return NEIGHBOURS;
    }

    /**
     * The neighbour apps offered in a language: those that support it. The device's original
     * language is used first, then the app language, then English.
     */
    @Override
    public String[] getBundledProducts() {
        // LinkedHashMap keeps first-seen order. Languages appear in NEIGHBOURS order, and within a
        // language the codes keep NEIGHBOURS order.
        LinkedHashMap<String, List<String>> byLanguage = new LinkedHashMap<>();
        for (String code : NEIGHBOURS) {
            for (String lang : EnumApps.byOrdinal(EnumApps.getIndexFromShortCode(code)).getSupportedLanguages()) {
                if (!byLanguage.containsKey(lang))
                    byLanguage.put(lang, new ArrayList<String>());
                byLanguage.get(lang).add(code);
            }
        }
        LinkedHashMap<String, String[]> bundled = new LinkedHashMap<>();
        for (String lang : byLanguage.keySet())
            bundled.put(lang, byLanguage.get(lang).toArray(new String[0]));
        // "en" is the last fallback when neither the original nor the app language has bundled
        // neighbours.
        return getBundledProducts(bundled, "en");
    }
}
