/*
 * Holds what both providers share: request codes, error and provider constants, and the two
 * listener fields that subclasses report through.
 */
package com.zalladex.grammarlib.config.social;

import android.content.Intent;
import android.view.View;

public abstract class SocialLogin {

    public static final int RC_GOOGLE_SIGN_IN = 1001;
    public static final int RC_FACEBOOK_SIGN_IN = 1002;
    /**
     * Passed as errorType to OnIsSignedInListener; the Google silent check passes 0 when there is
     * no error.
     */
    static final int ERROR_NETWORK = 1;
    static final int ERROR_SIGN_IN = 2;
    static final String LOGIN_PROVIDER_GOOGLE = "GOOGLE";
    static final String LOGIN_PROVIDER_FACEBOOK = "FACEBOOK";

    abstract void registerButton(View parent, int id);

    abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public void setOnSignedInListener(OnSignedInListener onSignedInListener) {
        this.onSignedInListener = onSignedInListener;
    }

    public void setOnIsSignedInListener(OnIsSignedInListener onIsSignedInListener) {
        this.onIsSignedInListener = onIsSignedInListener;
    }

    /**
     * Both listeners may be null, and every subclass call checks for that first; they are read
     * when a callback fires, so setting them before results arrive is enough.
     */
    protected OnIsSignedInListener onIsSignedInListener;
    protected OnSignedInListener onSignedInListener;

    public interface OnSignedInListener {
        void register(SocialUser user);
    }

    /**
     * In the shown code, provider is always LOGIN_PROVIDER_GOOGLE or LOGIN_PROVIDER_FACEBOOK.
     */
    public interface OnIsSignedInListener {
        void isSignedIn(String provider, boolean isSignedIn, int errorType);
    }

}
