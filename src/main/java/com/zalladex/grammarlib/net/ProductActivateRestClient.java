/*
 * Posts product activation and product info requests. Both public methods turn their request into
 * JSON with Gson and share post(), which adds the Authorization token and sends the call
 * asynchronously.
 */
package com.zalladex.grammarlib.net;

import android.content.Context;

import com.google.gson.Gson;
import com.zalladex.grammarlib.net.msg.ProductActivateRequest;
import com.zalladex.grammarlib.net.msg.ProductInfoRequest;

import java.util.HashMap;
import java.util.Map;

public class ProductActivateRestClient extends AbstractRestClientOKHttp {

	public ProductActivateRestClient(Context c) {
		super(c);
	}
//	POST /v1/product/activate -> ProductActivateResponse json
	public void activateProduct(ProductActivateRequest request) {
		post("/v1/product/activate", new Gson().toJson(request));
	}
//	POST /v1/product/info -> ProductInfoResponse json
	public void productInfo(ProductInfoRequest request) {
		post("/v1/product/info", new Gson().toJson(request));
	}

	private void post(String resource, String json) {
		Map<String, String> headerMap = new HashMap<String, String>();
		// A new header map is built for each call, so no header carries over from one request to
		// the next.
		headerMap.put("Authorization", getAuthToken());

		buildRequest(resource, headerMap, json, MEDIA_TYPE_JSON);
		asyncCall(true);
	}

}
