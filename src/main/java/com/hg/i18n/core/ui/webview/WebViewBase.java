/*
 * Sets everything up in the constructor: settings, the bridge object, and two clients that pass
 * load events on to the IPageLoader set at that moment. Listeners can be set or replaced later,
 * since the clients and the bridge read them at each call.
 */
package com.hg.i18n.core.ui.webview;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hg.i18n.core.ui.iapi.IPageLoader;

/**
 * The WebView of the SDK's web pages: JavaScript on, links kept inside, progress reported to the
 * page loader, and the page's bridge under the name "android".
 */
public class WebViewBase extends WebView {
	public static final String BRIDGE_NAME = "android";

	private final JavaInterface javaInterface = new JavaInterface();
	private IPageLoader pageLoader;

	public WebViewBase(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		// Registered before any page loads, so the first page can already call the bridge.
		addJavascriptInterface(javaInterface, BRIDGE_NAME);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation in this view instead
				// of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (pageLoader != null) pageLoader.onPageFinished();
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// newProgress runs 0 to 100; without a page loader the event is dropped.
				if (pageLoader != null) pageLoader.onProgressChanged(newProgress);
			}
		});
	}

	public void setPageLoader(IPageLoader pageLoader) {
		this.pageLoader = pageLoader;
	}

	public void setQuitInterface(JavaInterface.QuitInterface quitInterface) {
		javaInterface.setQuitInterface(quitInterface);
	}

	public void setWebPayInterface(JavaInterface.WebPayInterface webPayInterface) {
		javaInterface.setWebPayInterface(webPayInterface);
	}
}
