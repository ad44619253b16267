/*
 * A subclass implements synchronize() to start its work and ends it by calling received() or
 * error(). Both forward to the listener given through setOnServerInfoReceivedListener, so the
 * listener should be set before synchronize() runs. With no listener set, the outcome is dropped
 * without error.
 */
package com.zalladex.grammarlib.net;

import android.content.Context;

/**
 * Fetches what the server knows about this app's user; the listener hears when it is done.
 */
public abstract class AbstractServerInfoManager {

	public interface OnServerInfoReceivedListener {
		void onReceived();
		void onError();
	}

	protected Context context;
	private OnServerInfoReceivedListener onServerInfoReceivedListener;

	public AbstractServerInfoManager(Context context) {
		this.context = context;
	}

	public void setOnServerInfoReceivedListener(OnServerInfoReceivedListener onServerInfoReceivedListener) {
		this.onServerInfoReceivedListener = onServerInfoReceivedListener;
	}

	public abstract void synchronize();

	protected void received() {
		if (onServerInfoReceivedListener != null) onServerInfoReceivedListener.onReceived();
	}

	protected void error() {
		if (onServerInfoReceivedListener != null) onServerInfoReceivedListener.onError();
	}
}
