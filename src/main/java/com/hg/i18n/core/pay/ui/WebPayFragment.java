/*
 * Shows a payment web page in a WebView and lets that page drive the surrounding activity through
 * a JavaScript bridge named "pay". onCreateView loads either the URL from the fragment's extras or
 * a service URL built from app, user, order and extra data, and the two client classes keep
 * currentPageUrl updated and show or hide a loading dialog as pages load. Bridge methods are
 * called off the UI thread, so onCallback, showLoading and hideLoading post messages to a
 * main-looper handler, which shows results, reports a paid amount to AdManager and finishes the
 * activity, or reloads the start URL after a failure. isClose, getUserData, onCallback and back
 * first check that the current page's host is allowed.
 */
package com.hg.i18n.core.pay.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hg.i18n.ad.library.AdManager;
import com.hg.i18n.common.util.Log;
import com.hg.i18n.core.pay.PayManager;
import com.hg.i18n.core.ui.BaseFragment;
import com.hg.i18n.core.ui.res.UI;
import com.hg.i18n.core.util.HttpParam;
import com.hg.i18n.core.util.Location;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebPayFragment extends BaseFragment {

	/**
	 * Start URL, static so it is shared by every instance; the failure branch reloads it, and
	 * isPayPage uses its host as one of the two allowed hosts.
	 */
	private static String url = null;
	private WebView webView;
	/** The page that started last; only pages of the pay page's host or the service's may use the bridge. */
	private volatile String currentPageUrl;
	/**
	 * Codes for the loading dialog; they share one switch with 32 (payment success) and 33
	 * (payment failure) sent by onCallback, so the four values must stay distinct.
	 */
	private final int SHOW_LOAD = 101;
	private final int CLOSE_LOAD = 102;

	/**
	 * Bound to the main looper so dialogs, toasts, finish and loadUrl run on the UI thread no
	 * matter which thread posted the message.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_LOAD:
				showDialog();
				break;
			case CLOSE_LOAD:
				dismissDialog();
				break;
			// msg.obj is the page's "content" object or null; "money" is reported only when
			// content exists. Example: {"code":0,"content":{"money":"4.99"}} passes "4.99" to
			// onPay, then the activity finishes.
			case 32:
				showToast(getStringForName("hg_google_pay_pay_success"));
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					AdManager.getInstance().onPay(activity, jsonObject.optString("money"));
				}
				activity.finish();
				break;

			// msg.obj holds the page's non-empty "msg" text, otherwise the generic failure string
			// is shown; history is cleared and the start URL loaded again so the payment flow
			// restarts.
			case 33:
				if(msg.obj!=null){
					showToast((String) msg.obj);
				}else{
					showToast(getStringForName("hg_third_pay_fail"));
				}
				webView.clearHistory();
				Log.e("web pay url == " + url);
				webView.loadUrl(url);
				break;
			}
		};
	};

	private PayWebChromeClient payWebChromeClient = new PayWebChromeClient();
	private PayWebViewClient payWebViewClient = new PayWebViewClient();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Layout and view ids are looked up by name in packageName at runtime, so they must exist
		// under these names in that package.
		View view = inflater.inflate(
				getResources().getIdentifier("jh_fragment_third_pay", "layout",
						packageName), container, false);

		webView = (WebView) view.findViewById(getResources().getIdentifier(
				UI.id.hg_third_pay_webview, "id", packageName));

		callback = PayActivityContainer.getPayCallback();
		// Cached content is used whenever present, even if expired; the network is used only when
		// nothing is cached.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.requestFocus(View.FOCUS_DOWN);

		webView.requestFocusFromTouch();

		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);// 设置可执行JS

		webView.setWebViewClient(payWebViewClient);

		webView.setWebChromeClient(payWebChromeClient);

		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		// Exposes this fragment to page scripts as "pay"; every @JavascriptInterface method below
		// becomes callable from the page.
		webView.addJavascriptInterface(this, "pay");

		// A null or empty "url" extra falls back to the service URL. Example: area "gb" gives
		// service + "/userapi/payTotalView/index_gb?" + encoded params; any other area drops
		// "/index_gb".
		url = getExtra().getString("url");

		if (null == url || url.equals("")) {

			if ("gb".equals(Location.getInstance().getArea())) {
				url = Location.getInstance().getLocationService()
						+ "/userapi/payTotalView/index_gb" + "?"
						+ HttpParam.map2HttpURL(getMapUserData());
			} else {
				url = Location.getInstance().getLocationService()
						+ "/userapi/payTotalView" + "?"
						+ HttpParam.map2HttpURL(getMapUserData());
			}
		} else {
			Log.e("web pay url == " + url);
		}

		// onPageStarted records currentPageUrl for this load and shows the loading dialog.
		webView.loadUrl(url);

		return view;
	}

	/**
	 * Close request from the page; ignored unless the current page passes isPayPage.
	 */
	@JavascriptInterface
	public void isClose() {
		if (!isPayPage(currentPageUrl)) {
			return;
		}
		backPress.onBackPress();
	}


	@JavascriptInterface
	public String getUserData(){
		if (!isPayPage(currentPageUrl)) {
			return null;
		}

		return HttpParam.map2JsonString(getMapUserData());
	}

	/**
	 * HttpParam.setAppInfo fills the app fields first; user, order and extra data are then added
	 * as JSON strings under fixed keys.
	 */
	private Map getMapUserData(){
		Map map = new HashMap();
		HttpParam.setAppInfo(map);
		map.put("user_data", HttpParam.map2JsonString(PayManager.getInstance().getUserParams()));
		map.put("order_data", HttpParam.map2JsonString(PayManager.getInstance().getOrderParams()));
		map.put("extra_data", HttpParam.map2JsonString(HttpParam.getExtraData()));
		return map;

	}
	/**
	 * optInt returns 0 for a missing "code", so {"content":{}} takes the success path; any other
	 * code posts 33, and text that fails to parse posts 33 with no message. The result is logged
	 * before the host check.
	 */
	@JavascriptInterface
	public void onCallback(String result) {

		Log.e("web result == " + result);
		if (!isPayPage(currentPageUrl)) {
			return;
		}
		Message msg = Message.obtain();
		try {
			JSONObject js = new JSONObject(result);
			int ret = js.optInt("code");
			if (ret == 0) {
				msg.what = 32;
				msg.obj = js.optJSONObject("content");
			} else {
				msg.what = 33;
				String message = js.optString("msg");
				if(message!=null&&!message.equals("")){
					msg.obj= message;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 33;
		}
		handler.sendMessage(msg);
	}

	/**
	 * Walks back through the WebView's history first; only when none is left does it close through
	 * backPress.
	 */
	@JavascriptInterface
	public void back() {
		if (!isPayPage(currentPageUrl)) {
			return;
		}
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			backPress.onBackPress();
		}
	}

	/**
	 * Hosts are compared case-insensitively, so "Pay.Host" matches "pay.host". A null URL, or one
	 * with no host, returns false.
	 */
	private boolean isPayPage(String pageUrl) {
		if (pageUrl == null) {
			return false;
		}
		String pageHost = Uri.parse(pageUrl).getHost();
		return pageHost != null && (pageHost.equalsIgnoreCase(Uri.parse(url).getHost())
				|| pageHost.equalsIgnoreCase(Uri.parse(Location.getInstance().getLocationService()).getHost()));
	}

	/**
	 * Same navigation as back() but without the host check, for back handling from outside the
	 * page.
	 */
	public void backEvent() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			webView.canGoBack();
		} else {
			backPress.onBackPress();
		}
	}

	@JavascriptInterface
	public void orderSuccess(int productNumber) {
	}

	/**
	 * Posted through the handler because bridge calls arrive off the UI thread.
	 */
	@JavascriptInterface
	public void showLoading() {
		handler.sendEmptyMessage(SHOW_LOAD);
	}

	@JavascriptInterface
	public void hideLoading() {
		handler.sendEmptyMessage(CLOSE_LOAD);
	}


	class PayWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			super.onProgressChanged(view, newProgress);
			// Dismisses at full progress as well as in onPageFinished, so the dialog closes on
			// whichever callback arrives first.
			if (newProgress == 100) {
				dismissDialog();
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Shows the alert as a native dialog with a single button that does nothing more.
			AlertDialog.Builder builder = new AlertDialog.Builder(view
					.getContext());
			builder.setTitle(getStringForName("hg_third_pay_alert_title"))
					.setMessage(message)
					.setPositiveButton(
							getStringForName("hg_third_pay_button"),
							null);
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();

			// Confirming at once lets the page script continue without waiting for the dialog to
			// be closed, and returning true tells the WebView the alert is handled.
			result.confirm();

			return true;
		}

	}

	class PayWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// sms: links are handed to the system, everything else stays in this WebView
			if (url != null && url.startsWith("sms:")) {
				view.getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				view.loadUrl(url);

			}
			// Returning true means the WebView does not load the URL itself; non-sms links were
			// already loaded into this view above.
			return true;

		}

		/**
		 * WEB开始加载时，要显示加载对话框，加载结束后，对加载对话框进行隐藏
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Set at load start, so the bridge checks apply to the new page even before it
			// finishes loading.
			currentPageUrl = url;

			showDialog();

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissDialog();
		}

		/**
		 * Logs the failure and hides the dialog so a failed load does not leave it showing.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			Log.e("WebView Error! errorCode:" + errorCode + " description:"
					+ description + " failingUrl:" + failingUrl);

			dismissDialog();

		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Hides the dialog after the default handling so the SSL failure does not leave it
			// showing.
			super.onReceivedSslError(view, handler, error);

			dismissDialog();
		}

	}

}
