/*
 * Drives a Google sign-in through GoogleApiClient and reports to the same SocialLogin listeners as
 * the Facebook login. init builds a GoogleApiHelper and hooks its connection callbacks. isSingedIn
 * connects the client, and onConnected tries a silent sign-in to answer whether a cached account
 * exists. An interactive sign-in starts from the registered button or signIn and comes back
 * through the host's activity result to onActivityResult. handleSignInResult then builds a
 * SocialUser or reports an error type, and the instance holds either an activity or a fragment
 * depending on the constructor.
 */
package com.zalladex.grammarlib.config.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class GoogleLogin extends SocialLogin {

    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private GoogleApiClient mGoogleApiClient;
    private boolean mResolvingError = false;
    private static final String DIALOG_ERROR = "dialog_error";
    private Activity activity;
    private Fragment fragment;
    /**
     * The helper and the client it provides are set once in init and used by every later call.
     */
    private GoogleApiHelper helper;

    public GoogleLogin(String clientId, Activity activity) {
        this.activity = activity;
        init(activity.getApplicationContext(), clientId);
    }

    public GoogleLogin(String clientId, Fragment fragment) {
        this.fragment = fragment;
        init(fragment.getActivity().getApplicationContext(), clientId);
    }

    private void init(Context context, String clientId) {
        helper = new GoogleApiHelper(context, clientId);
        helper.setConnectionListener(new GoogleApiHelper.ConnectionListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                // A failed connection is always reported as ERROR_NETWORK, whatever the
                // ConnectionResult holds.
                if (onIsSignedInListener != null)
                    onIsSignedInListener.isSignedIn(LOGIN_PROVIDER_GOOGLE, false, ERROR_NETWORK);
            }

            @Override
            public void onConnectionSuspended(int cause) {
                if (onIsSignedInListener != null)
                    onIsSignedInListener.isSignedIn(LOGIN_PROVIDER_GOOGLE, false, ERROR_SIGN_IN);
            }

            // Runs once the client connects, which isSingedIn triggers, and from isSingedIn while
            // it stays connected. The listener always receives error code 0 here, even when
            // isSignedIn is false.
            @Override
            public void onConnected(Bundle bundle) {
                // Reports whether a cached sign-in can be restored silently
                boolean isSignedIn = false;
                GoogleSignInResult result;
                OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
                // If the silent result is not ready yet (cached credentials being refreshed), the
                // answer is given when the pending result arrives.
                if (!opr.isDone()) {
                    opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                        @Override
                        public void onResult(GoogleSignInResult result) {
                            // Signed in only when the silent result succeeded and a host activity
                            // or fragment exists.
                            if (onIsSignedInListener != null)
                                onIsSignedInListener.isSignedIn(LOGIN_PROVIDER_GOOGLE, result.isSuccess() && (fragment != null || activity != null), 0);
                        }
                    });
                    return;
                }
                if (opr.isDone() && (result = opr.get()).isSuccess()) {
                    // A cached success counts as signed in only when a host exists and a listener
                    // is set to receive it.
                    if ((fragment != null || activity != null) && onIsSignedInListener != null) {
                        isSignedIn = true;
                    }
                }
                if (onIsSignedInListener != null)
                    onIsSignedInListener.isSignedIn(LOGIN_PROVIDER_GOOGLE, isSignedIn, 0);
            }
        });
        // Fetched after the listener is attached; the listener reads this field when it fires, so
        // it has to be set before the client connects.
        mGoogleApiClient = helper.getGoogleApiClient();
    }

    @Override
    public void registerButton(View parent, int id) {
        // A click starts the interactive flow through signIn, not the silent check.
        SignInButton signInButton = parent.findViewById(id);
        signInButton.setVisibility(View.VISIBLE);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked; any result forwarded here is parsed as a
        // Google sign-in result.
        mResolvingError = false;
        handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
    }

    public void signIn() {
        // The fragment is used when set; the result comes back under RC_GOOGLE_SIGN_IN to the
        // host, which must pass it to onActivityResult.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        if (fragment != null)
            fragment.startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
        else if (activity != null)
            activity.startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            SocialUser user = new SocialUser();
            user.setEmail(acct.getEmail());
            user.setSocialId(acct.getId());
            // A missing name part is left out, so a null family name gives "Ann".
            user.setName(((acct.getGivenName() != null ? acct.getGivenName() : "") + " "
                    + (acct.getFamilyName() != null ? acct.getFamilyName() : "")).trim());
            user.setUsername(acct.getDisplayName());
            // Stores the ID token, not an OAuth access token, as the user's access token.
            user.setAccessToken(acct.getIdToken());
            user.setLoginProvider(LOGIN_PROVIDER_GOOGLE);
            if (onSignedInListener != null) onSignedInListener.register(user);
        } else {
            // Only the NETWORK_ERROR status maps to ERROR_NETWORK; any other failed status, such
            // as a cancelled flow, gives ERROR_SIGN_IN.
            int errorType = result.getStatus().getStatusCode() == GoogleSignInStatusCodes.NETWORK_ERROR
                    ? ERROR_NETWORK : ERROR_SIGN_IN;
            if (onIsSignedInListener != null)
                onIsSignedInListener.isSignedIn(LOGIN_PROVIDER_GOOGLE, false, errorType);
        }
    }

    /**
     * Returns nothing. The answer arrives through onIsSignedInListener after the client connects,
     * or straight away if it is already connected; connect is not called again while it is
     * connecting or connected.
     */
    public void isSingedIn() {
        if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        } else if (mGoogleApiClient.isConnected()) {
            helper.onConnected(null);
        }
    }

    public void signOut() {
        // The sign-out result is ignored and no listener is told, so callers learn the new state
        // only by calling isSingedIn again.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                    }
                });
    }

}
