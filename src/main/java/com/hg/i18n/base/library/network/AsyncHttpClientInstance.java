package com.hg.i18n.base.library.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * The one AsyncHttpClient that every request of the SDK goes through.
 */
public class AsyncHttpClientInstance {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static AsyncHttpClient getClient() {
		return client;
	}

	/** Posts the params as a form; the handler answers on the thread that created it. */
	public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
		client.post(url, params, handler);
	}
}
