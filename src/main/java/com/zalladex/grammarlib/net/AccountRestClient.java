/*
 * Sends the account-creation call: createUser turns the UserAccountRequest into JSON with Gson and
 * hands it to the base class's asynchronous call.
 */
package com.zalladex.grammarlib.net;

import android.content.Context;

import com.google.gson.Gson;
import com.zalladex.grammarlib.net.msg.UserAccountRequest;

public class AccountRestClient extends AbstractRestClientOKHttp {

	public AccountRestClient(Context c) {
		super(c);
	}
//	POST /v1/account/user -> secretKey + "xDc:" + userGuid
	public void createUser(UserAccountRequest request) {
		String resource = "/v1/account/user";
		String json = new Gson().toJson(request);

		// The header map is null here, while the other clients in this package pass one carrying
		// getAuthToken().
		buildRequest(resource, null, json, MEDIA_TYPE_JSON);
		asyncCall(true);
	}

}
