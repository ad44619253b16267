/*
 * Runs the sync in two stages. sync4ParentConnect turns each test returned by loadForDataSync into
 * an AppData and posts them all in one request. On success each item is recorded in DataSync, and
 * syncParents sends the hashes to every connected parent, one request per parent. A static running
 * flag, set under the class lock, keeps a second sync from starting. finish() clears it on a
 * failed upload, when no parents remain, or when the last parent reply brings pendingParents to
 * zero.
 */
package com.zalladex.grammarlib.net;

import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.db.DataSyncDAO;
import com.zalladex.grammarlib.db.UserTestDAO;
import com.zalladex.grammarlib.model.ConnectedParent;
import com.zalladex.grammarlib.model.UserTest;
import com.zalladex.grammarlib.net.msg.AppData;
import com.zalladex.grammarlib.net.msg.AppDataSyncReq;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Parent Connect sync: sends the finished tests not sent yet to the server (each one recorded in
 * table DataSync once stored) and then hands their hashes to every connected parent.
 * One sync runs at a time.
 */
public class DataSyncManager {

	/**
	 * Created lazily by getInstance and set back to null by destroy.
	 */
	private static DataSyncManager instance = null;

	// kept across instances, so a sync still running after destroy() is not started twice
	private static boolean running = false;
	/**
	 * Parent replies still awaited in the current sync; set by syncParents and counted down by
	 * parentDone, both under the class lock.
	 */
	private static int pendingParents;

	public static synchronized DataSyncManager getInstance() {
		if (instance == null) {
			instance = new DataSyncManager();
		}
		return instance;
	}

	private DataSyncManager() {
	}

	/**
	 * Returns at once when there is no user GUID or no connected parent, or while another sync is
	 * running.
	 */
	public void sync4ParentConnect() {
		List<ConnectedParent> connectedParents = PrefManager.getInstance().getConnectedParents();
		if (AppLib.getUser_2().getUserGuid() == null || connectedParents == null || connectedParents.isEmpty()) {
			return;
		}
		// The check and the set happen in one synchronized block, so two threads calling at the
		// same time cannot both get past it.
		synchronized (DataSyncManager.class) {
			if (running) return;
			running = true;
		}

		final List<AppData> dataList = new ArrayList<>();
		final List<String> dataHashes = new ArrayList<>();
		Gson gson = new Gson();
		// Every item gets the same app id and data type; the Gson form of the whole UserTest
		// becomes its data payload.
		for (UserTest ut : new UserTestDAO().loadForDataSync(DataSync.DATA_TYPE_TEST)) {
			AppData data = new AppData();
			data.setDataId(ut.getTestId());
			data.setDataType(DataSync.DATA_TYPE_TEST);
			data.setAppId(AppLib.APP_ID.value());
			data.setData(gson.toJson(ut));
			// Computed from the app id, data type and test id; this hash is what DataSync stores
			// and what each parent receives.
			data.generateDataHash(AppLib.APP_ID.value(), DataSync.DATA_TYPE_TEST, ut.getTestId());
			dataList.add(data);
			dataHashes.add(data.getDataHash());
		}

		// With nothing new to upload, the parents are still called with an empty hash list, so
		// their sync status is still refreshed.
		if (dataList.isEmpty()) {
			syncParents(connectedParents, dataHashes);
			return;
		}

		AppRestClient client = new AppRestClient(AppLib.getContext());
		client.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
			@Override
			public void onResponse(boolean success, String body, Response response) {
				// Nothing is recorded in DataSync and no parent is contacted; only the running
				// flag is cleared.
				if (!success) {
					finish();
					return;
				}
				DataSyncDAO dataSyncDAO = new DataSyncDAO();
				// One timestamp for the whole batch, so every row of this upload has the same
				// dateCr.
				long now = System.currentTimeMillis();
				for (AppData data : dataList) {
					dataSyncDAO.insert(new DataSync(data.getDataHash(), data.getDataId(), data.getDataType(), now));
				}
				// The parent list is read again instead of reusing connectedParents, so a change
				// made while the upload ran is picked up.
				syncParents(PrefManager.getInstance().getConnectedParents(), dataHashes);
			}
		});
		client.postAppData(dataList);
	}

	private void syncParents(List<ConnectedParent> connectedParents, List<String> dataHashes) {
		if (connectedParents == null || connectedParents.isEmpty()) {
			finish();
			return;
		}
		synchronized (DataSyncManager.class) {
			// Set before any request is sent, so an early reply cannot bring the count to zero
			// while the other requests are still being started.
			pendingParents = connectedParents.size();
		}
		for (ConnectedParent cp : connectedParents) {
			// A final copy, captured by the listener to find the matching stored parent when the
			// reply arrives.
			final String parentChildId = cp.getParentChildId();
			AppRestClient client = new AppRestClient(AppLib.getContext());
			client.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
				@Override
				public void onResponse(boolean success, String body, Response response) {
					// A 404 means the server no longer has this link, so the parent is marked
					// disconnected; any other failure leaves its stored status as it was. Either
					// way the reply counts toward parentDone.
					if (success || (response != null && response.code() == 404)) {
						PrefManager prefManager = PrefManager.getInstance();
						// The list is reloaded and saved for each reply, so the statuses written
						// by earlier replies are kept.
						List<ConnectedParent> parents = prefManager.getConnectedParents();
						if (parents != null) {
							for (ConnectedParent p : parents) {
								// Every entry with this id is updated, not only the first.
								if (p.getParentChildId().equals(parentChildId)) {
									if (success) {
										p.setSyncStatus(ConnectedParent.SYNC_STATUS_CONNECTED);
										p.setDateLastSync();
									} else {
										p.setSyncStatus(ConnectedParent.SYNC_STATUS_DISCONNECTED);
									}
								}
							}
							prefManager.setConnectedParents(parents);
						}
					}
					parentDone();
				}
			});
			client.syncAppData(new AppDataSyncReq(parentChildId, DataSync.DATA_TYPE_TEST, dataHashes));
		}
	}

	/**
	 * Uses the same class lock as the blocks above. For example, with 3 parents the third reply
	 * brings the count from 1 to 0 and ends the sync.
	 */
	private static synchronized void parentDone() {
		pendingParents--;
		if (pendingParents <= 0) finish();
	}

	/**
	 * Until this runs, every later sync4ParentConnect returns without doing anything.
	 */
	private static synchronized void finish() {
		running = false;
	}

	/**
	 * Releases the instance; a sync already under way still completes.
	 */
	public void destroy() {
		// Locks the class rather than the instance, matching the lock of the static synchronized
		// getInstance.
		synchronized (DataSyncManager.class) {
			instance = null;
		}
	}
}
