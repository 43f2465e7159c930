package com.hg.i18n.core.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.hg.i18n.core.iapi.ICallback;

/**
 * Opens the SDK's web page activity.
 */
public class WebViewActivityManager {
	private static final WebViewActivityManager instance = new WebViewActivityManager();

	private WebViewActivityManager() {
	}

	public static WebViewActivityManager getInstance() {
		return instance;
	}

	/**
	 * Opens url, or with none the page of the type: 65 user center, 67 activities, 68 home page,
	 * 69 gifts (the addresses the float widget lists). The callback is not called: the page
	 * reports through its bridge.
	 */
	public void startWebViewActivity(Context context, int type, String url, ICallback callback) {
		if (url == null || url.length() == 0) {
			url = pageForType(type);
		}
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(WebViewActivity.PARAM_URL, url);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static String pageForType(int type) {
		switch (type) {
		case 65:
			return "http://portal.example/index/index";
		case 67:
		case 68:
		case 69:
			return "http://forum.example/";
		default:
			return null;
		}
	}
}
