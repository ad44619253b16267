/*
 * Creates a user account on the server and stores the returned credentials on the local user.
 * createAccount sends the request through an AccountRestClient whose callback splits the response
 * body into a secret key and a user guid, writes them with the optional nick to the user, and
 * persists it. The caller's listener, if set, is called afterwards with the success flag and raw
 * body, on both success and failure.
 */
package com.zalladex.grammarlib.config;

import android.content.Context;
import android.util.Log;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.model.User;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.AccountRestClient;
import com.zalladex.grammarlib.net.msg.UserAccountRequest;

import okhttp3.Response;

public class AccountManager {

    public interface OnResponseRetrievedListener {
        void onResponse(boolean success, String jsonResponse);
    }

    /**
     * Marks the split point in the account-creation response: text before it is the secret key,
     * text after it is the user guid.
     */
    private static final String TOKEN_DATA_SEPARATOR = "xDc:";

    private Context context;
    private OnResponseRetrievedListener onResponseRetrievedListener;

    /**
     * The listener should be set before createAccount runs, since the callback reads this field
     * when the response arrives.
     */
    public void setOnResponseRetrievedListener(OnResponseRetrievedListener onResponseRetrievedListener) {
        this.onResponseRetrievedListener = onResponseRetrievedListener;
    }

    public AccountManager(Context context) {
        this.context = context;
    }

    /**
     * Expects the success body as key, separator, guid; with "K1", the separator and "G7" it
     * stores secret "K1" and guid "G7". If the separator is absent, indexOf gives -1 and substring
     * throws.
     */
    public void createAccount(UserAccountRequest model, final String userNick) {

        AccountRestClient client = new AccountRestClient(context);
        client.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean success, String response, Response errorResponse) {
                if (success && response != null) {
                    Log.d("Account creation", "OK");

                    if (response != null) {
                        String secretKey = response.substring(0, response.indexOf(TOKEN_DATA_SEPARATOR));
                        String userGuid = response.substring(response.indexOf(TOKEN_DATA_SEPARATOR) + TOKEN_DATA_SEPARATOR.length());

                        User user = AppLib.getUser_2();
                        user.setUserGuid(userGuid);
                        user.setSecretKey(secretKey);
                        // A null nick leaves the user's existing nick unchanged.
                        if (userNick != null) {
                            user.setNick(userNick);
                        }
                        // The user is persisted before the outer listener runs, so the listener
                        // can read the stored credentials.
                        user.persist();
                    }
                } else {
                    Log.d("Account creation", "FAILED");
                }

                if (onResponseRetrievedListener != null) {
                    onResponseRetrievedListener.onResponse(success, response);
                }
            }
        });

        client.createUser(model);
    }

}
