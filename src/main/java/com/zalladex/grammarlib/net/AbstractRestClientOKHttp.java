package com.zalladex.grammarlib.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.lib.HttpHelper;
import com.zalladex.grammarlib.model.User;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base of the REST clients: builds one request for a resource path of the server, runs it
 * asynchronously and hands the result to the OnResponseRetrievedListener.
 */
public abstract class AbstractRestClientOKHttp {

	public enum HTTP_METHOD {
		GET, POST, DELETE
	}

	public interface OnResponseRetrievedListener {
		void onResponse(boolean success, String body, Response response);
	}

	public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

	// server address: preference with this key, otherwise the string resource server_base_url
	public static final String KEY_SERVER_BASE_URL = "server_base_url";

	/**
	 * One client serves all requests, so OkHttp's connection pool and threads are shared. It is
	 * built lazily under the class lock.
	 */
	private static OkHttpClient httpClient;

	protected Context context;
	protected Request request;
	private OnResponseRetrievedListener onResponseRetrievedListener;

	public AbstractRestClientOKHttp(Context c) {
		context = c;
	}

	public void setOnResponseRetrievedListener(OnResponseRetrievedListener onResponseRetrievedListener) {
		this.onResponseRetrievedListener = onResponseRetrievedListener;
	}

	private static synchronized OkHttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new OkHttpClient();
		}
		return httpClient;
	}

	protected String getBaseUrl() {
		// The preference overrides the built-in server address. The resource is appended by plain
		// concatenation, so the joining slash must be on exactly one side.
		return PrefManager.getInstance().getReader().getString(KEY_SERVER_BASE_URL, context.getString(R.string.server_base_url));
	}

	/**
	 * userGuid:epochSeconds:Base64(SHA-256(userGuid + epochSeconds + secretKey)); empty while the
	 * user has no server account.
	 */
	protected String getAuthToken() {
		User user = AppLib.getUser_2();
		if (user == null || user.getUserGuid() == null || user.getSecretKey() == null) {
			return "";
		}
		// Epoch seconds. The same string goes into both the hash and the token, so the server can
		// recompute the hash.
		String tstmp = String.valueOf(System.currentTimeMillis() / 1000L);
		String hash = HttpHelper.getBase64Hash(user.getUserGuid() + tstmp + user.getSecretKey(), "UTF-8", "SHA-256");
		// trim drops whitespace the encoder may append, which would otherwise end up in the header
		// value. With guid "g" and seconds "100", the token is "g:100:" plus the Base64 SHA-256 of
		// "g100" and the key.
		return user.getUserGuid() + ":" + tstmp + ":" + hash.trim();
	}

	protected boolean isConnected() {
		return HttpHelper.isConnected(context);
	}

	/**
	 * Request without a body; POST sends an empty one.
	 */
	protected void buildRequest(HTTP_METHOD method, String resource, Map<String, String> headers) {
		Request.Builder builder = new Request.Builder().url(getBaseUrl() + resource);
		addHeaders(builder, headers);
		switch (method) {
			// OkHttp rejects a POST without a body, so an empty one with no media type is sent.
			case POST:   builder.post(RequestBody.create(new byte[0], null)); break;
			case DELETE: builder.delete(); break;
			// Any method other than POST and DELETE becomes GET.
			default:     builder.get(); break;
		}
		request = builder.build();
	}

	/**
	 * POST of the body in the given media type.
	 */
	protected void buildRequest(String resource, Map<String, String> headers, String body, MediaType mediaType) {
		Request.Builder builder = new Request.Builder().url(getBaseUrl() + resource);
		addHeaders(builder, headers);
		builder.post(RequestBody.create(body, mediaType));
		request = builder.build();
	}

	private void addHeaders(Request.Builder builder, Map<String, String> headers) {
		if (headers != null) {
			for (Map.Entry<String, String> h : headers.entrySet()) {
				// header() replaces an earlier value of the same name, so each name is sent once.
				builder.header(h.getKey(), h.getValue());
			}
		}
	}

	/**
	 * Runs the built request. The listener gets success (2xx), the body and the response; on an
	 * I/O failure the exception message and a null response.
	 *
	 * @param callbackOnUiThread deliver the listener call on the main thread
	 */
	protected void asyncCall(final boolean callbackOnUiThread) {
		// A buildRequest call must come first. The callbacks run on an OkHttp worker thread, not
		// the caller's.
		getHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// The exception message may be null.
				deliver(callbackOnUiThread, false, e.getMessage(), null);
			}

			@Override
			public void onResponse(Call call, Response response) {
				String body;
				try {
					// string() reads and closes the body, so the listener has to use body rather
					// than read response.body() again.
					body = response.body() != null ? response.body().string() : null;
				} catch (IOException e) {
					// Reading the body failed after a response arrived; the response is still
					// passed on.
					deliver(callbackOnUiThread, false, e.getMessage(), response);
					return;
				}
				// Non-2xx replies still deliver their body, with success false.
				deliver(callbackOnUiThread, response.isSuccessful(), body, response);
			}
		});
	}

	private void deliver(boolean callbackOnUiThread, final boolean success, final String body, final Response response) {
		// Read once, so a listener set or cleared during posting does not change who is called.
		// With no listener, the result is dropped.
		final OnResponseRetrievedListener listener = onResponseRetrievedListener;
		if (listener == null) return;
		if (callbackOnUiThread) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onResponse(success, body, response);
				}
			});
		} else {
			listener.onResponse(success, body, response);
		}
	}
}
