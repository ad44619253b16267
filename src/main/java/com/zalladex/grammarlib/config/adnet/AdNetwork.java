/*
 * Defines the contract that each ad slot implements: loading a banner into a FrameLayout, loading
 * and showing interstitials and rewarded videos, forwarding activity lifecycle events, and
 * starting the ad SDK. Subclasses share the slot type, the bound activity, the time the last
 * interstitial was shown, and a listener that hears about granted rewards.
 */
package com.zalladex.grammarlib.config.adnet;

import android.app.Activity;
import android.widget.FrameLayout;

public abstract class AdNetwork {

    /**
     * Slot type codes passed to the constructor; AdManager creates one slot for each code.
     */
    static int AD_TYPE_BANNER = 1;
    static int AD_TYPE_INTERS = 2;
    static int AD_TYPE_REWVID = 3;


    int adType;
    Activity activity;
    boolean hasSDKInitStarted = false;

    public AdNetwork(int adType) {
        this.adType = adType;
    }

    public abstract boolean isAdLoaded();

    //region AD banner
    //-------------------------------------------------------------------------
    public abstract void loadAdBanner(FrameLayout layoutBanner);
    //-------------------------------------------------------------------------
    //endregion

    //region AD Interstitial
    //-------------------------------------------------------------------------
    public abstract void loadAdInters(boolean showAfterLoad);

    /**
     * Wall-clock milliseconds from System.currentTimeMillis. The value stays 0 until a subclass
     * calls setTimeLastTimeAdShown.
     */
    long timeLastInterstitialShown;
    public long getTimeLastTimeAdShown() {
        return this.timeLastInterstitialShown;
    }
    protected void setTimeLastTimeAdShown() {
        this.timeLastInterstitialShown = System.currentTimeMillis();
    }

    public abstract void showInters();
    //-------------------------------------------------------------------------
    //endregion


    OnAdListener listener;

    /**
     * Keeps a single listener, so each call replaces the previous one.
     */
    public void setOnAdListener(OnAdListener listener) {
        this.listener = listener;
    }

    // region Rewarded video AD
    //-------------------------------------------------------------------------
    public abstract void loadAdRewardedVideo();
    public abstract void showRewardedVideo();
    //-------------------------------------------------------------------------
    //endregion


    //region AD lifecycle messages
    //-------------------------------------------------------------------------
    public abstract void onPauseCallback();
    public abstract void onCreateCallback();
    public abstract void onStartCallback();
    public abstract void onResumeCallback();
    public abstract void onStopCallback();
    public abstract void onDestroyCallback();
    /**
     * AdManager calls SDKInit on every slot before it calls init and loadAdRewardedVideo on the
     * rewarded slot.
     */
    public abstract void SDKInit(Activity activity);
    //-------------------------------------------------------------------------
    //endregion

    public abstract void init(Activity activity);


    /**
     * Receives the callback when a rewarded video grants its reward.
     */
    public interface OnAdListener {
        void onRewardedVideoRewarded();
    }
}
