/*
 * Reads and posts aggregated test results. The GET path holds the app id and the current language
 * from LangManager, and the POST sends a list of TestResultAggrRequest as one JSON array. Both
 * calls carry the Authorization token.
 */
package com.zalladex.grammarlib.net;

import android.content.Context;

import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.net.msg.TestResultAggrRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestsRestClient extends AbstractRestClientOKHttp {

	public TestsRestClient(Context c) {
		super(c);
	}
//	GET /v1/tests/resultAggr/errFirst/{appId}/{lng} -> [TestResultAggrErrFirstInfoResponse]
	public void getTestResultAggrInfo() {
		// For example, app id 3 and a current language that prints as en give
		// /v1/tests/resultAggr/errFirst/3/en, so results are fetched per language.
		String resource = "/v1/tests/resultAggr/errFirst/" + AppLib.APP_ID.value() + "/" + LangManager.getInstance().getCurrentLanguage();
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Authorization", getAuthToken());

		buildRequest(HTTP_METHOD.GET, resource, headerMap);
		asyncCall(true);
	}
//	POST /v1/tests/resultAggr [TestResultAggrRequest]
	public void postTestResultAggr(List<TestResultAggrRequest> results) {
		String resource = "/v1/tests/resultAggr";
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Authorization", getAuthToken());

		// An empty list is still sent, as an empty JSON array.
		buildRequest(resource, headerMap, new Gson().toJson(results), MEDIA_TYPE_JSON);
		asyncCall(true);
	}

}
