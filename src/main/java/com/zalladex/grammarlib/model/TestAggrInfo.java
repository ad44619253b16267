/*
 * Refreshes cached aggregated test results from the server no more than once every seven days. The
 * last fetch time stored in PrefManager decides whether to call the server. When the REST client
 * reports a response, Gson parses it only to check that it is an array of
 * TestResultAggrErrFirstInfoResponse, and then the raw JSON and a new timestamp are saved. On
 * failure or a parse error the exception is recorded with Crashlytics and the timestamp stays
 * unchanged, so the next call tries again.
 */
package com.zalladex.grammarlib.model;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.TestsRestClient;
import com.zalladex.grammarlib.net.msg.TestResultAggrErrFirstInfoResponse;

import okhttp3.Response;

public class TestAggrInfo {
    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    private static final long NEXT_FETCH_AFTER = 7 * 1000 * 60 * 60 * 24L; //each 7 days

    public static void fetchLastAggrInfoFromServer() {
        final Context context = AppLib.getContext();
        final PrefManager prefMan = PrefManager.getInstance();
        long prevFetch = prefMan.getLastTestAggrErrFirstInfoTstmp();
        long now = System.currentTimeMillis();
        // A stored time in the future also forces a fetch, in addition to one older than seven
        // days.
        if (prevFetch > now
                || (prevFetch + NEXT_FETCH_AFTER < now)) {
            TestsRestClient testsRestClient = new TestsRestClient(context);
            testsRestClient.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
                @Override
                public void onResponse(boolean isSuccessful, String response, Response resp) {
                    if (isSuccessful) {
                        try {
                            TestResultAggrErrFirstInfoResponse[] typedResponse = (new Gson()).fromJson(response, TestResultAggrErrFirstInfoResponse[].class);
                            // Gson yields null for an empty body, and in that case nothing is
                            // saved.
                            if (typedResponse != null) {
                                prefMan.setLastTestAggrErrFirstInfoData(response);
                                prefMan.setLastTestAggrErrFirstInfoTstmp();
                            }
                        } catch (Exception ex) {
                            FirebaseCrashlytics.getInstance().recordException(new Exception("Error while reading response for TestResultAggrErrFirstInfoResponse, response" + response));
                        }
                    } else {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Error while reading response for TestResultAggrErrFirstInfoResponse, response" + response));
                    }
                }
            });
            testsRestClient.getTestResultAggrInfo();
        }
    }
}
