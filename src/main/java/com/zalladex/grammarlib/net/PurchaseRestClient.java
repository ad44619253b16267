/*
 * Sends a completed purchase to the server: storePurchase turns the Purchase model into JSON with
 * Gson and posts it with the Authorization token.
 */
package com.zalladex.grammarlib.net;

import android.content.Context;

import com.google.gson.Gson;
import com.zalladex.grammarlib.model.Purchase;

import java.util.HashMap;
import java.util.Map;

public class PurchaseRestClient extends AbstractRestClientOKHttp {

	public PurchaseRestClient(Context c) {
		super(c);
	}
//	POST /v1/purchase -> Base64 of the LicenceResponse encrypted with the user's secret key
	public void storePurchase(Purchase purchase) {
		String resource = "/v1/purchase";
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Authorization", getAuthToken());

		// This method only sends; the reply is read by the listener set on the client.
		buildRequest(resource, headerMap, new Gson().toJson(purchase), MEDIA_TYPE_JSON);
		asyncCall(true);
	}

}
