/*
 * Sends a BugReportRequest, serialized to JSON with Gson, as the body of an asynchronous request
 * to the bug-report endpoint.
 */
package com.zalladex.grammarlib.net;

import android.content.Context;

import com.google.gson.Gson;
import com.zalladex.grammarlib.net.msg.BugReportRequest;

import java.util.HashMap;
import java.util.Map;

public class UtilsRestClient extends AbstractRestClientOKHttp {

    public UtilsRestClient(Context c) {
        super(c);
    }

    public void reportBug(BugReportRequest request) {
        // With no connection the method returns at once and the report is not sent.
        if (!isConnected()) return;

        String url = "/v1/utils/reportBug";
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Authorization", "AUTH_TOKEN_PLACEHOLDER");

        String json = new Gson().toJson(request);

        buildRequest(url, headerMap, json, MEDIA_TYPE_JSON);

        asyncCall(true);
    }


}
