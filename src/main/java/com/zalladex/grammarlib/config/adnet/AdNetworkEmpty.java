/*
 * Implements every ad slot operation as a no-op, so callers can use any slot without checks when
 * no ads should run. Nothing loads or shows, isAdLoaded reports false, and the last-shown time
 * reads 0. AdManager builds all three of its slots from this class.
 */
package com.zalladex.grammarlib.config.adnet;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdNetworkEmpty extends AdNetwork {

    public AdNetworkEmpty(int adType) {
        super(adType);
    }

    @Override
    public void init(Activity activity) {

        // Only the activity is kept; no SDK or ad work happens.
        this.activity = activity;
    }

    @Override
    public void SDKInit(Activity activity) {

    }


    //region Empty
    //-------------------------------------------------------------------------

    @Override
    public long getTimeLastTimeAdShown() {
        // Returns 0 whatever the inherited field holds. A caller computing now minus this value
        // therefore gets the full current epoch time in milliseconds.
        return 0L;
    }

    @Override
    public boolean isAdLoaded() {
        // Always false, because no ad is ever loaded.
        return false;
    }

    @Override
    public void loadAdBanner(FrameLayout layoutBanner) {

    }

    @Override
    public void loadAdInters(boolean showAfterLoad) {

    }

    @Override
    public void showInters() {

    }

    @Override
    public void loadAdRewardedVideo() {

    }

    @Override
    public void showRewardedVideo() {

    }

    @Override
    public void onPauseCallback() {

    }

    @Override
    public void onCreateCallback() {

    }

    @Override
    public void onStartCallback() {

    }

    @Override
    public void onResumeCallback() {

    }

    @Override
    public void onStopCallback() {

    }

    @Override
    public void onDestroyCallback() {

    }
    //-------------------------------------------------------------------------
    //endregion

}
