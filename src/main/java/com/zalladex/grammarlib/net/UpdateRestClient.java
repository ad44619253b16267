/*
 * Builds authorized GET requests for the two update endpoints and starts them asynchronously;
 * UpdateManager reads each reply in the listener it sets before calling.
 */
package com.zalladex.grammarlib.net;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class UpdateRestClient extends AbstractRestClientOKHttp {


	public UpdateRestClient(Context c) {
		super(c);
	}
//  GET /v1/update/control/{appId} -> version::apkVersion
	public void getUpdateControlFile(int appId) {
		String resource = "/v1/update/control/" + String.valueOf(appId);
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Authorization", getAuthToken());

		// The request is built first and then started by asyncCall.
		buildRequest(HTTP_METHOD.GET, resource, headerMap);
		asyncCall(true);
	}
//	GET /v1/update/{appId} -> json params
	public void getUpdate(int appId) {
		// Sends the same authorization header as the control call; only the path differs.
		String resource = "/v1/update/" + String.valueOf(appId);
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Authorization", getAuthToken());

		buildRequest(HTTP_METHOD.GET, resource, headerMap);
		asyncCall(true);
	}
	
}
