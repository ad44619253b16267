/*
 * Implements synchronize() with a single GET of child info. The parent ids in the reply are
 * collected into a set, and each stored ConnectedParent is marked by whether its id is in that
 * set. The list is saved back and received() fires. A missing user GUID, a failed call or a body
 * that cannot be parsed fires error() instead.
 */
package com.zalladex.grammarlib.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.model.ConnectedParent;
import com.zalladex.grammarlib.model.Parent;
import com.zalladex.grammarlib.net.msg.ChildInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Response;

/**
 * Reads the child's parents from the server (ChildInfo) and marks each locally stored parent as
 * connected or disconnected. The listener is called on the network thread.
 */
public class ServerInfoManager extends AbstractServerInfoManager {

	public ServerInfoManager(Context context) {
		super(context);
	}

	@Override
	public void synchronize() {
		if (AppLib.getUser_2().getUserGuid() == null) {
			// no server account, so no parents on the server
			error();
			return;
		}

		AppRestClient client = new AppRestClient(context);
		client.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
			@Override
			public void onResponse(boolean success, String body, Response response) {
				// Stays null on a failed call and on a JsonParseException, and also when Gson
				// returns null for an empty body, so all three cases end in error().
				ChildInfo childInfo = null;
				if (success) {
					try {
						childInfo = new Gson().fromJson(body, ChildInfo.class);
					} catch (JsonParseException e) {
						childInfo = null;
					}
				}
				if (childInfo == null) {
					error();
					return;
				}

				Set<String> serverIds = new HashSet<>();
				// A null parent list from the server counts as none, which marks every local
				// parent disconnected.
				if (childInfo.getConnectedParents() != null) {
					for (Parent p : childInfo.getConnectedParents()) {
						serverIds.add(p.parentChildId);
					}
				}

				PrefManager prefManager = PrefManager.getInstance();
				List<ConnectedParent> connectedParents = prefManager.getConnectedParents();
				// With no stored parents nothing is written, but received() still fires.
				if (connectedParents != null) {
					for (ConnectedParent cp : connectedParents) {
						cp.setSyncStatus(serverIds.contains(cp.getParentChildId())
								? ConnectedParent.SYNC_STATUS_CONNECTED : ConnectedParent.SYNC_STATUS_DISCONNECTED);
					}
					// Saved once, after every status has been set.
					prefManager.setConnectedParents(connectedParents);
				}
				received();
			}
		});
		client.getChildInfo();
	}
}
