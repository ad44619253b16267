/*
 * Builds the sign-in GoogleApiClient once, in the constructor, with this helper registered for
 * both its connection and its failure callbacks. Each callback is passed on unchanged to the
 * ConnectionListener when one is set and dropped otherwise, so the listener should be set before
 * the client connects.
 */
package com.zalladex.grammarlib.config.social;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Builds the GoogleApiClient for Google sign-in (e-mail, profile and an ID token for the given
 * client id) and passes its connection callbacks to the ConnectionListener.
 */
public class GoogleApiHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Mirrors the three client callbacks so a caller gets them without implementing the
     * GoogleApiClient interfaces itself.
     */
    public interface ConnectionListener {
        void onConnectionFailed(ConnectionResult result);

        void onConnectionSuspended(int cause);

        void onConnected(Bundle bundle);
    }

    private final GoogleApiClient googleApiClient;
    private ConnectionListener connectionListener;

    public GoogleApiHelper(Context context, String clientId) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestIdToken(clientId)
                .build();
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Can be set or replaced at any time; callbacks that arrive while it is null are lost.
     */
    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (connectionListener != null) connectionListener.onConnected(bundle);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (connectionListener != null) connectionListener.onConnectionSuspended(cause);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        if (connectionListener != null) connectionListener.onConnectionFailed(result);
    }
}
