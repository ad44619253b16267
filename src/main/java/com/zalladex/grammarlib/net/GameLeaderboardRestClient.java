/*
 * Reads and posts game leaderboard entries for this app. Both calls put the app id from AppLib
 * into the path and send an Authorization header built from getAuthToken().
 */
package com.zalladex.grammarlib.net;

import android.content.Context;

import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.net.msg.GameLeaderboardRequest;

import java.util.HashMap;
import java.util.Map;

public class GameLeaderboardRestClient extends AbstractRestClientOKHttp {

	public GameLeaderboardRestClient(Context c) {
		super(c);
	}
//	GET /v1/game/leaderboard/{appId}/{gameId} -> [GameLeaderboard], best first
	public void getLeaderboard(int gameId) {
		// For example, app id 3 and gameId 12 give /v1/game/leaderboard/3/12.
		String resource = "/v1/game/leaderboard/" + AppLib.APP_ID.value() + "/" + gameId;
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Authorization", getAuthToken());

		buildRequest(HTTP_METHOD.GET, resource, headerMap);
		asyncCall(true);
	}
//	POST /v1/game/leaderboard/{appId} -> place
	public void postResult(GameLeaderboardRequest request) {
		String resource = "/v1/game/leaderboard/" + AppLib.APP_ID.value();
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Authorization", getAuthToken());

		// Gson serializes the whole request, so every non-null field of GameLeaderboardRequest,
		// email and androidId included, goes into the body.
		buildRequest(resource, headerMap, new Gson().toJson(request), MEDIA_TYPE_JSON);
		asyncCall(true);
	}

}
