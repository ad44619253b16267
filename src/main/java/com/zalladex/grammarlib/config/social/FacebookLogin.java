/*
 * Drives a Facebook login through the Facebook SDK and turns the result into a SocialUser. A login
 * started by the button or by onLoginClick reports to the shared callback once the host forwards
 * its activity result to onActivityResult. On success the callback calls signIn, which checks the
 * token with a Graph me request. signIn then calls handleSignInResult, which fetches the profile
 * fields and passes the user to onSignedInListener. Cancels and failures go to
 * onIsSignedInListener as ERROR_SIGN_IN or ERROR_NETWORK, and the instance holds either an
 * activity or a fragment depending on the constructor.
 */
package com.zalladex.grammarlib.config.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.List;

import org.json.JSONObject;

public class FacebookLogin extends SocialLogin {

    private Activity activity;
    private Fragment fragment;
    /**
     * Created once in init and shared by the button and LoginManager registrations; it sends
     * forwarded activity results to callback.
     */
    private CallbackManager callbackManager;
    private List<String> permission;
    private FacebookCallback callback;

    public FacebookLogin(Activity activity, List<String> permission) {
        this.activity = activity;
        this.permission = permission;
        init(activity.getApplicationContext());
    }

    public FacebookLogin(String clientId, Fragment fragment, List<String> permission) {
        this.fragment = fragment;
        this.permission = permission;
        init(fragment.getActivity().getApplicationContext());
    }

    private void init(Context context) {
        callbackManager = CallbackManager.Factory.create();
        callback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                signIn(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                // A cancel is reported as a failed sign-in with ERROR_SIGN_IN, not as a separate
                // code.
                if (onIsSignedInListener != null)
                    onIsSignedInListener.isSignedIn(LOGIN_PROVIDER_FACEBOOK, false, ERROR_SIGN_IN);
            }

            @Override
            public void onError(FacebookException exception) {
                if (onIsSignedInListener != null) {
                    // Only a network error is reported as ERROR_NETWORK; any other as ERROR_SIGN_IN.
                    boolean networkError = exception.getMessage().contains("errno = 101");
                    onIsSignedInListener.isSignedIn(LOGIN_PROVIDER_FACEBOOK, false, networkError ? ERROR_NETWORK : ERROR_SIGN_IN);
                }
            }
        };
    }

    @Override
    public void registerButton(View parent, int id) {
        LoginButton loginButton = parent.findViewById(id);
        loginButton.setVisibility(View.VISIBLE);
        // permission becomes the button's read permissions; setFragment receives the fragment from
        // the fragment constructor, which is null when the instance was built from an activity.
        loginButton.setReadPermissions(permission);
        loginButton.setFragment(fragment);
        loginButton.registerCallback(callbackManager, callback);
    }

    public void onLoginClick() {
        // Registers on the LoginManager singleton on each click so the shared callback gets the
        // result; the activity is used when set, and with neither host set no login starts.
        LoginManager.getInstance().registerCallback(callbackManager, callback);
        if (activity != null)
            LoginManager.getInstance().logInWithReadPermissions(activity, permission);
        else if (fragment != null)
            LoginManager.getInstance().logInWithReadPermissions(fragment, permission);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK delivers its login result through the host's activity result, so without this
        // forwarding the callback never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isSingedIn() {
        // Only checks that the SDK holds a current token; its expiry is not checked here.
        AccessToken accessToken = getAccessToken();
        return accessToken != null;
    }

    public void signIn(final AccessToken accessToken) {
        // This first me request only confirms the token works; its profile object is not read, and
        // handleSignInResult makes a second request for the fields.
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (response.getError() != null) {
                            // handle error
                            if (onIsSignedInListener != null)
                                onIsSignedInListener.isSignedIn(LOGIN_PROVIDER_FACEBOOK, false, ERROR_SIGN_IN);
                        } else handleSignInResult(accessToken);
                    }
                });
        request.executeAsync();
    }

    private void handleSignInResult(final AccessToken accessToken) {
        final SocialUser user = new SocialUser();
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (response.getError() != null) {
                    if (onIsSignedInListener != null)
                        onIsSignedInListener.isSignedIn(LOGIN_PROVIDER_FACEBOOK, false, ERROR_SIGN_IN);
                    return;
                }
                // optString gives an empty string for an absent field, so first_name Ann with no
                // last_name yields the name "Ann " with a trailing space.
                user.setEmail(object.optString("email"));
                user.setSocialId(object.optString("id"));
                user.setName(object.optString("first_name") + " " + object.optString("last_name"));
                user.setUsername(object.optString("name"));
                user.setAccessToken(accessToken.getToken());
                user.setLoginProvider(LOGIN_PROVIDER_FACEBOOK);

                // Success is reported only through onSignedInListener; onIsSignedInListener is not
                // called on this path.
                if (onSignedInListener != null) onSignedInListener.register(user);
            }
        });
        Bundle parameters = new Bundle();
        // The Graph API returns only requested fields, so the optString keys above depend on this
        // list, and the parameters must be set before executeAsync.
        parameters.putString("fields", "id,name,email,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public AccessToken getAccessToken() {
        // Reads the SDK's process-wide current token, so it reflects any login in the app, not
        // only one made by this instance.
        return AccessToken.getCurrentAccessToken();
    }
}
