/*
 * Holds one process-wide set of three ad slots (banner, interstitial and rewarded video) and
 * builds them the first time the manager is requested. The unit ids come from the store build and
 * the Firebase config. Later, init(Activity) starts each slot's SDK for an activity. Callers get
 * the singleton, fetch a slot through a getter, and call init(Activity) before loading ads through
 * that slot.
 */
package com.zalladex.grammarlib.config.adnet;

import android.app.Activity;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.enums.EnumAppStores;
import com.zalladex.grammarlib.config.firebase.FirebaseConfigManager;
import com.zalladex.grammarlib.lib.NetworkHelper;

public class AdManager {

    private static AdManager instance;

    /**
     * Creates the manager lazily on the first call. That is the only time the Firebase config is
     * read, so config values that arrive later are not picked up by these slots.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    AdNetwork adBanner;
    AdNetwork adInterstitial;
    AdNetwork adRewardedVideo;

    private AdManager() {
        init();
    }

    //region INIT
    //-------------------------------------------------------------------------

    private void init() {

        AdNetworkConf adNetworkConf;
        // Both fallback configs give every slot the unit id "EMPTY" rather than null. For them,
        // the null check in createAdNetwork does not take the early return; only a full product
        // does.
        if (AppLib.APP_STORE == EnumAppStores.HUW) {
            // A HUW verzi√≥ ne jelenjen meg reklama
            adNetworkConf = new AdNetworkConf("EMPTY", "EMPTY", "EMPTY");
        } else {
            FirebaseConfigManager fbcm = FirebaseConfigManager.getInstance();
            adNetworkConf = fbcm.getAdNetworkConfig();
            if(adNetworkConf==null) {
                adNetworkConf = new AdNetworkConf("EMPTY", "EMPTY", "EMPTY");
            }
        }

        adBanner = createAdNetwork(adNetworkConf.getBanner(), AdNetwork.AD_TYPE_BANNER);
        adInterstitial = createAdNetwork(adNetworkConf.getInters(), AdNetwork.AD_TYPE_INTERS);
        adRewardedVideo = createAdNetwork(adNetworkConf.getRewvid(), AdNetwork.AD_TYPE_REWVID);
    }

    /**
     * Returns an AdNetworkEmpty tagged with adType. A full product or a null unit id takes the
     * early return.
     */
    private AdNetwork createAdNetwork(String adUnitId, int adType) {

        if (ProdManager.hasFullProduct() || adUnitId == null)
            return new AdNetworkEmpty(adType);

        return new AdNetworkEmpty(adType);
    }
    //-------------------------------------------------------------------------
    //endregion


    //region GETTER
    //-------------------------------------------------------------------------
    public AdNetwork getAdNetworkBanner() {
        return adBanner;
    }
    public AdNetwork getAdNetworkInters() {
        return adInterstitial;
    }
    public AdNetwork getAdNetworkRewardedVideo() {
        return adRewardedVideo;
    }
    //-------------------------------------------------------------------------
    //endregion

    //region Methods
    //-------------------------------------------------------------------------
    public void init(Activity activity) {

        // A teljes verzio-nal SDK-t sem kell inicializalni
        if(ProdManager.hasFullProduct())
            return;

        // SDKInit runs on all three slots before any slot is initialized or loaded. Banner and
        // interstitial get no init or load call in this method.
        getAdNetworkBanner().SDKInit(activity);
        getAdNetworkInters().SDKInit(activity);
        getAdNetworkRewardedVideo().SDKInit(activity);

        // a jutalmazo videot csak wifihez kapcsolodva toltjuk be
        if (NetworkHelper.isWiFiConnected()) {
            // init stores the activity on the rewarded slot before the load runs.
            adRewardedVideo.init(activity);
            adRewardedVideo.loadAdRewardedVideo();
        }
    }
    //-------------------------------------------------------------------------
    //endregion
}
