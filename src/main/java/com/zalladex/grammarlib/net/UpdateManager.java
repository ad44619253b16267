/*
 * Checks a server for a newer update in two asynchronous steps. runUpdate fetches a control string
 * and compares its version with the one in PrefManager. Only when the server's version is higher
 * does it call getUpdate, which downloads JSON, turns it into an Update with Gson and passes it to
 * processUpdate, an empty hook for subclasses.
 */
package com.zalladex.grammarlib.net;

import android.content.Context;

import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.PrefManager;

import okhttp3.Response;

public class UpdateManager {
	protected Context context;
	protected PrefManager prefManager = PrefManager.getInstance();

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void runUpdate() {
		UpdateRestClient api = new UpdateRestClient(context);
		api.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
			@Override
			public void onResponse(boolean success, String dataStr, Response response) {
				if(success && dataStr != null) {
					// The version is the text after the first "::", so a reply of "3::17" gives
					// 17.
					int serverVersion = Integer.parseInt(dataStr.substring(dataStr.indexOf("::")+2));
					if(serverVersion > prefManager.getUpdateVersion()) {
						getUpdate(serverVersion);
					}
				}
			}
		});
		
		api.getUpdateControlFile(AppLib.APP_ID.value());
	}
	
	private void getUpdate(final int version) {
		UpdateRestClient api = new UpdateRestClient(context);
		api.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
			@Override
			public void onResponse(boolean success, String dataStr, Response response) {
				// ak sa nepodarilo stiahnut novy update, nastav verziu na tuto aby sa tato metoda zbytocne nevolala
				if(success && dataStr != null) {
					Gson gson = new Gson();
					Update up = gson.fromJson(dataStr, Update.class);
					if(up != null) {
						processUpdate(up);
					}
				} else {
					// Only a failed download records the server version; after a success nothing
					// in this class stores it.
					prefManager.setUpdateVersion(version);
				}
			}
		});
		
		api.getUpdate(AppLib.APP_ID.value());
		
	}
	
	protected void processUpdate(Update update) {

	}

}
