package com.zalladex.grammarlib.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalladex.grammarlib.net.msg.AppData;
import com.zalladex.grammarlib.net.msg.AppDataSyncReq;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parent connect calls of the child's app.
 */
public class AppRestClient extends AbstractRestClientOKHttp {

	public AppRestClient(Context c) {
		super(c);
	}

	/**
	 * Built fresh for each call, so every request carries the token current at that moment.
	 */
	private Map<String, String> authHeader() {
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Authorization", getAuthToken());
		return headerMap;
	}
//	POST /v1/app/invite/accept {inviteHash, appId} -> parentName::parentChildId
	public void inviteAccept(String inviteHash, int appId) {
		JsonObject body = new JsonObject();
		// trim() drops spaces around a typed or pasted hash; a null hash throws here before any
		// request is built.
		body.addProperty("inviteHash", inviteHash.trim());
		body.addProperty("appId", appId);

		buildRequest("/v1/app/invite/accept", authHeader(), body.toString(), MEDIA_TYPE_JSON);
		asyncCall(true);
	}
//	DELETE /v1/app/parentChildRef/{parentChildId} -> 404 when the link is not on the server
	public void deleteChildParentRefAsChild(String parentChildId) {
		// DataSyncManager and callers read a 404 from this call as the link no longer being on the
		// server.
		buildRequest(HTTP_METHOD.DELETE, "/v1/app/parentChildRef/" + parentChildId, authHeader());
		asyncCall(true);
	}
//	GET /v1/app/childInfo -> ChildInfo json; the callback comes on the network thread
	public void getChildInfo() {
		buildRequest(HTTP_METHOD.GET, "/v1/app/childInfo", authHeader());
		// false keeps the callback on the network thread; ServerInfoManager parses the answer and
		// writes preferences there.
		asyncCall(false);
	}
//	POST /v1/app/data [AppData]
	public void postAppData(List<AppData> data) {
		buildRequest("/v1/app/data", authHeader(), new Gson().toJson(data), MEDIA_TYPE_JSON);
		asyncCall(true);
	}
//	POST /v1/app/data/sync AppDataSyncReq -> 404 when the parent link is gone
	public void syncAppData(AppDataSyncReq request) {
		// DataSyncManager marks the parent disconnected on a 404 from this call and leaves it as
		// it was on other failures.
		buildRequest("/v1/app/data/sync", authHeader(), new Gson().toJson(request), MEDIA_TYPE_JSON);
		asyncCall(true);
	}

}
