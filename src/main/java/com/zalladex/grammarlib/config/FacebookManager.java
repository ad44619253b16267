/*
 * Uses the Facebook SDK from one Activity to post a link from a button, log in, fetch the user's
 * friends with their profile pictures, and show an app invite dialog. One CallbackManager, created
 * in the constructor, receives the results of the share, login and invite dialogs. For those
 * callbacks to run, the Activity must pass its own onActivityResult calls on to this class's
 * onActivityResult. The friend list follows this path: getFBFriendList, a login when there is no
 * token, friendListHandler, the Graph request, picture downloads on a worker thread, and finally
 * the listener on the UI thread.
 */
package com.zalladex.grammarlib.config;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.model.Friend;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {

    private Activity activity;
    private CallbackManager callbackManager;
    /**
     * Both the setter and getFBFriendList replace this listener; friend results and errors go to
     * whichever listener is set when the response arrives.
     */
    private OnFriendListRetrievedListener friendListRetrievedListener;

    public void setOnFriendListRetrievedListener(OnFriendListRetrievedListener callbackResponse) {
        friendListRetrievedListener = callbackResponse;
    }

    public interface OnFriendListRetrievedListener {
        void onResponse(List<Friend> response);
        void onError(FacebookRequestError error);
    }

    public FacebookManager(Activity activity) {
        this.activity = activity;
        // The SDK delivers the share, login and invite results through this one manager.
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Must be called from the Activity's onActivityResult, or the registered FacebookCallbacks
     * never fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each call creates a new ShareDialog and registers its callback. Success and error show a
     * toast; a cancel does nothing.
     */
    public void createShareDialog(Button button, final String message) {
        // Initialize a new ShareDialog and register a FacebookCallback
        final ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                ToastHandler.showToast(activity, activity.getApplicationContext().getString(R.string.msg_facebook_wall_posted), Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                ToastHandler.showToast(activity, activity.getApplicationContext().getString(R.string.msg_facebook_wall_posted_error), Toast.LENGTH_SHORT);
            }
        });


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if it can be shared with the ShareDialog.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    // The post title is the app name, the description is the caller's message, and
                    // the image and target URLs are fixed values from AppLib.
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle(activity.getString(AppLib.APP_ID.getAppName()))
                            .setContentDescription(message)
                            .setImageUrl(Uri.parse(AppLib.URL_POST_FACEBOOK_IMAGE))
                            .setContentUrl(Uri.parse(AppLib.URL_POST_FACEBOOK_WALL))
                            .build();
                    shareDialog.show(linkContent);  // Show facebook ShareDialog
                }
            }
        });
    }

    /**
     * With a current token, it goes straight to the friend request. Without one, it registers a
     * login callback and starts the login; the request is sent only after login succeeds.
     */
    public void getFBFriendList(OnFriendListRetrievedListener callback) {

        friendListRetrievedListener = callback;

        // Already facebook logged in user
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            /**Create the login manager to facebook user*/
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    friendListHandler(loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException e) {

                }
            });

            /**Log in to facebook*/
            login();
        } else {
            friendListHandler(accessToken);
        }
    }

    /**
     * Sends an asynchronous GET to the user's friends edge. The callback passes any request error
     * to the listener's onError and stops there.
     */
    private void friendListHandler(AccessToken accessToken){
        /**Request for friend list*/
        GraphRequest request = new GraphRequest(
                accessToken,
                "/me/friends",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {

                        try {
                            FacebookRequestError error = response.getError();
                            if(error != null){
                                friendListRetrievedListener.onError(error);
                                return;
                            }

                            JSONObject responseObject = response.getJSONObject();

                            // Each entry of the "data" array becomes a Friend with its id and
                            // name. A missing key throws a JSONException, which is only printed,
                            // so the listener is not called.
                            JSONArray dataArray = responseObject.getJSONArray("data");
                            final List<Friend> friendList = new ArrayList<>();

                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObject = (JSONObject) dataArray.get(i);
                                Friend friend = new Friend();

                                friend.setId(dataObject.getString("id"));
                                friend.setName(dataObject.getString("name"));

                                friendList.add(friend);
                            }
                            // The pictures are fetched by blocking network calls, so off the main
                            // thread; the listener gets the list back on the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Pictures are downloaded one after another for the "large"
                                    // size. A failed download leaves that friend's picture null,
                                    // but the friend stays in the list.
                                    for (Friend friend : friendList) {
                                        friend.setProfilePicture(getProfilePicture(friend.getId(), "large"));
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            friendListRetrievedListener.onResponse(friendList);
                                        }
                                    });
                                }
                            }).start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Asks for the public_profile, email and user_friends read permissions; the result comes back
     * through callbackManager via onActivityResult.
     */
    public void login(){
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email", "user_friends"));
    }

    public void inviteFBFriends(String invitationLink){
        // Does nothing when the invite dialog cannot be shown.
        if(AppInviteDialog.canShow()){
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                    .build();
            AppInviteDialog dialog = new AppInviteDialog(activity);
            dialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException error) {
                }
            });
            AppInviteDialog.show(activity, content);
        }
    }

    /**
     * Checks only whether the SDK holds a current access token.
     */
    public boolean isUserLoggedIn(){
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Blocking download, so it must run off the main thread. It builds the Graph picture URL for
     * the user id and size, follows redirects, and returns null when reading fails or the data
     * can't be decoded as an image.
     */
    private Bitmap getProfilePicture(String userID, String type){
        URL picUrl = null;
        String sUrl = "https://graph.facebook.com/"+userID+"/picture?type="+type;
        try {
            picUrl = new URL(sUrl);

        } catch (MalformedURLException e1) {
             e1.printStackTrace();
        }
        Bitmap profilePicture = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) picUrl.openConnection();
            connection.setDoInput(true);
            connection.setInstanceFollowRedirects(true);
            connection.connect();
            try (InputStream in = connection.getInputStream()) {
                profilePicture = BitmapFactory.decodeStream(in);
            } finally {
                // Disconnects after the stream is read, whether decoding succeeded or threw.
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return profilePicture;
    }
}
