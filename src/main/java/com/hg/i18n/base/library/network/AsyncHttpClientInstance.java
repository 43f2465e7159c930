package com.hg.i18n.base.library.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * The one AsyncHttpClient that every request of the SDK goes through.
 */
public class AsyncHttpClientInstance {
	private static final AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.sendRequest(httpClient, httpContext, uriRequest, contentType, new HeldHandler(responseHandler), context);
		}
	};

	public static AsyncHttpClient getClient() {
		return client;
	}

	/** Posts the params as a form; the handler answers on the thread that created it. */
	public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
		client.post(url, params, handler);
	}

	/**
	 * loopj's handler reaches its callbacks only through a weak reference, so once the request
	 * thread is done, a garbage collection before the looper delivers the answer drops it. This
	 * keeps the handler in the looper's queue until its last message has been delivered.
	 */
	private static class HeldHandler implements ResponseHandlerInterface {
		private final ResponseHandlerInterface handler;
		private final Looper looper = Looper.myLooper();

		HeldHandler(ResponseHandlerInterface handler) {
			this.handler = handler;
		}

		@Override
		public void sendFinishMessage() {
			handler.sendFinishMessage();
			if (looper != null) {
				new Handler(looper).post(new Runnable() {
					@Override
					public void run() {
						// Only keeps the handler reachable until here; the call makes the task capture it.
						handler.getRequestURI();
					}
				});
			}
		}

		@Override
		public void sendResponseMessage(HttpResponse response) throws IOException {
			handler.sendResponseMessage(response);
		}

		@Override
		public void sendStartMessage() {
			handler.sendStartMessage();
		}

		@Override
		public void sendProgressMessage(int bytesWritten, int bytesTotal) {
			handler.sendProgressMessage(bytesWritten, bytesTotal);
		}

		@Override
		public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {
			handler.sendSuccessMessage(statusCode, headers, responseBody);
		}

		@Override
		public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			handler.sendFailureMessage(statusCode, headers, responseBody, error);
		}

		@Override
		public void sendRetryMessage() {
			handler.sendRetryMessage();
		}

		@Override
		public URI getRequestURI() {
			return handler.getRequestURI();
		}

		@Override
		public Header[] getRequestHeaders() {
			return handler.getRequestHeaders();
		}

		@Override
		public void setRequestURI(URI requestURI) {
			handler.setRequestURI(requestURI);
		}

		@Override
		public void setRequestHeaders(Header[] requestHeaders) {
			handler.setRequestHeaders(requestHeaders);
		}

		@Override
		public void setUseSynchronousMode(boolean useSynchronousMode) {
			handler.setUseSynchronousMode(useSynchronousMode);
		}
	}
}
