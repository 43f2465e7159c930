/*
 * Runs a WebView that posts a form to the location service, either to fetch the player's Facebook
 * friend list (invite_type 1, also the default) or to send invites to friends passed in the
 * extras. The loaded page reports back through the two JavaScript bridge methods, and each is
 * ignored unless the current page's host matches the location service host, as recorded in pageUrl
 * by onPageStarted. A fetched list moves to the FACEBOOK_INVITE_FRIENDS fragment, and an invite
 * result returns there or reloads the list. Load errors and bridge calls that must touch the
 * WebView go through a main-looper Handler, which reloads friends, finishes the activity in friend
 * mode, or returns to the friend list in invite mode.
 */
package com.hg.i18n.core.graph.facebook;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.hg.i18n.common.util.Log;
import com.hg.i18n.core.SDKManager;
import com.hg.i18n.core.graph.facebook.entity.FriendEntity;
import com.hg.i18n.core.ui.BaseFragment;
import com.hg.i18n.core.ui.FragmentID;
import com.hg.i18n.core.util.HttpParam;
import com.hg.i18n.core.util.Location;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookInviteWebFragment extends BaseFragment {

	protected WebView mWebView;
	protected ProgressDialog dialog = null;
	private LinearLayout rootLayout;
	private int inviteType;

	private final int WEB_LOAD_FRIENDS = 21;
	private final int WEB_LOAD_ERROR = 22;
	private final int TIME_OUT = 15000;// Web view loading time for 15 seconds
	private final int MSG_TIME_OUT = 23;
	private Timer timer;
	/**
	 * Volatile because onPageStarted writes it on the UI thread while the bridge callbacks read it
	 * on the WebView's JavaScript thread.
	 */
	private volatile String pageUrl;

	/**
	 * Compares hosts case-insensitively, so scheme, path and query are not checked; a null pageUrl
	 * or a URL with no host gives false, which drops callbacks that arrive before any page has
	 * started.
	 */
	private boolean isServicePage() {
		String url = pageUrl;
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		String serviceHost = Uri.parse(Location.getInstance().getLocationService()).getHost();
		return host != null && host.equalsIgnoreCase(serviceHost);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getResourceId("hg_fragment_webview", "layout"), null);

		rootLayout = (LinearLayout) view.findViewById(getResourceId("hg_fragment_webview_root_layout", "id"));
		mWebView = (WebView) view.findViewById(getResourceId("hg_fragment_webview", "id"));

		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.requestFocus(View.FOCUS_DOWN);
		mWebView.requestFocusFromTouch();

		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setWebViewClient(new BaseWebViewClient());
		mWebView.setWebChromeClient(new BaseWebChromeClient());
		
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);

		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.getBackground().setAlpha(0);
		// Exposes this fragment to page script as window.facebook, and only its
		// @JavascriptInterface methods can be called; those calls run on a WebView background
		// thread, not the main thread.
		mWebView.addJavascriptInterface(this, "facebook");
		
		// A missing extra counts as 1; any other value, not just 2, takes the invite path.
		inviteType = getExtra().getInt("invite_type",1);
		
		if(inviteType == 1){
			getFriends();
		}else{
			sendInvite();
		}
		return view;
	}

	@Override
	protected void setScreenPort() {
		su.setViewSize(rootLayout, 600, 500);
		su.setViewSize(mWebView, 600, 500);
	}

	@Override
	protected void setScreenLand() {
		su.setViewSize(rootLayout, 800, 450);
		su.setViewSize(mWebView, 800, 450);
	}

	/**
	 * Results never come back from postUrl itself; they arrive only through onFriendsCallback once
	 * the posted page runs its script.
	 */
	protected void getFriends() {
		Map<String, Object> params = new HashMap<String, Object>();
		Bundle b = getExtra();
		params.put("roleid", b.getString("roleid"));
		params.put("fbid", getStringForName("facebook_app_id"));
		params.put("serverid", b.getString("serverid"));
		HttpParam.setAppInfo(params);

		// appid is put after HttpParam.setAppInfo, so it replaces any appid that call added.
		params.put("appid", SDKManager.getInstance().getAppId());
		Log.e("get friends data = " + params.toString());
		mWebView.postUrl(Location.getInstance().getLocationService() + "/userapi/fbfriend/index",
				EncodingUtils.getBytes(HttpParam.map2HttpURL(params), "BASE64"));
	}

	protected void sendInvite() {
		Bundle b = getExtra();
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("roleid", b.getString("roleid"));
		params.put("fbid", getStringForName("facebook_app_id"));
		params.put("serverid", b.getString("serverid"));
		HttpParam.setAppInfo(params);

		params.put("appid", SDKManager.getInstance().getAppId());
		params.put("state", b.getString("state"));

		// The "data" extra must be present, because the loop below dereferences the list.
		List<FriendEntity> inviteFriends = b.getParcelableArrayList("data");

		// Two friends give "[f1,f2]" after the trailing comma is removed, and an empty list gives
		// "[]".
		StringBuffer s = new StringBuffer("[");
		for (FriendEntity f : inviteFriends) {
			s.append(FriendEntity.friend2JsonString(f)).append(",");
		}
		// drop the trailing comma, if any entries were written
		if (!inviteFriends.isEmpty()) {
			s.deleteCharAt(s.length() - 1);
		}
		s.append("]");
		params.put("data", s.toString());
		
		mWebView.postUrl(Location.getInstance().getLocationService() + "/userapi/fbfriend/sendMsg",
				EncodingUtils.getBytes(HttpParam.map2HttpURL(params), "BASE64"));
	}


	/**
	 * jsStr is URL-encoded JSON. For retCode 0, content.state is required, but the friend array
	 * may be absent and then yields an empty list.
	 */
	@JavascriptInterface
	public void onFriendsCallback(int retCode, String jsStr) {
		if (!isServicePage()) {
			return;
		}
		try {
			String decodeStr = URLDecoder.decode(jsStr, "UTF-8");
			Log.e("retCode = " + retCode + "\nresult == " + decodeStr);
			JSONObject jsonObject = new JSONObject(decodeStr);
			if (retCode == 0) {
				JSONObject content = jsonObject.getJSONObject("content");
				String state = content.getString("state");
				JSONArray jsonFriends = content.optJSONArray("friend");
				ArrayList<FriendEntity> friendsList = new ArrayList<FriendEntity>();
				for (int i = 0; jsonFriends != null && i < jsonFriends.length(); i++) {
					friendsList.add(FriendEntity.json2Friend(jsonFriends.getJSONObject(i)));
				}

				// roleid and serverid are copied from this fragment's extras, so the next fragment
				// receives them along with the new state and friends.
				Bundle b = new Bundle();
				b.putString("state", state);
				b.putParcelableArrayList("friend", friendsList);
				b.putString("roleid", getExtra().getString("roleid"));
				b.putString("serverid", getExtra().getString("serverid"));

				fragmentChange.onFragmentChange(FragmentID.FACEBOOK_INVITE_FRIENDS, b);
				
			} else if(retCode == 10017) {
				//清除facebook cookies数据
				CookieSyncManager.createInstance(activity);
			    CookieManager cookieManager = CookieManager.getInstance();
			    cookieManager.removeAllCookie(); // 移除 
			    //重新拉取好友列表
			    handler.sendEmptyMessage(WEB_LOAD_FRIENDS); // on the main thread: WebView refuses the bridge thread
			} else {
				// Any return code other than 0 or 10017 is treated as a failure and closes the
				// whole activity.
				showToast(getStringForName("hg_fb_invite_text_friend_fail"));
				activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast(getStringForName("hg_fb_invite_text_friend_fail"));
			activity.finish();
		}

	}

	@JavascriptInterface
	public void onSendInviteCallback(int retCode, String jsStr) {
		if (!isServicePage()) {
			return;
		}
		if (retCode == 0) {
			showToast(getStringForName("hg_fb_invite_text_invite_success"));
			// This reloads the friend list in the same fragment, and inviteType stays in invite
			// mode, so later load errors still return to the friend list rather than finishing.
			handler.sendEmptyMessage(WEB_LOAD_FRIENDS);
		} else {
			String msg = null;
			if(retCode != 10056){
				try {
					String decodeStr = URLDecoder.decode(jsStr, "UTF-8");
					JSONObject jsonObject = new JSONObject(decodeStr);
					msg = jsonObject.getString("msg");
				} catch (Exception e) {
					e.printStackTrace();
					msg = getStringForName("hg_fb_invite_text_invite_fail");
				}
				showToast(msg);
			}
			backInviteFriends();
		}
	}
	
	/**
	 * Hands the extras this fragment was opened with back to the friend list unchanged.
	 */
	private void backInviteFriends(){
		Bundle b = getExtra();
		fragmentChange.onFragmentChange(FragmentID.FACEBOOK_INVITE_FRIENDS, b);
	}
	/**
	 * Bound to the main looper, so messages from bridge threads and WebView callbacks run their
	 * WebView and fragment work on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WEB_LOAD_FRIENDS: {
				getFriends();
				break;
			}
			case WEB_LOAD_ERROR: {
				showToast(getStringForName("hg_fb_invite_text_web_load_fail"));
				if(inviteType == 1){
					activity.finish();
				}else{
					backInviteFriends();
				}
				break;
			}
			case MSG_TIME_OUT: {
				// It acts only while the page has not fully loaded, and a load that reached 100%
				// is left alone.
				if (mWebView != null && mWebView.getProgress() < 100) {
					if(inviteType == 1){
						activity.finish();
					}else{
						backInviteFriends();
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};
	class BaseWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation, including redirects and links, stays in this WebView, and each one
			// updates pageUrl through onPageStarted.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Navigating to another host here turns off both bridge callbacks until a service-host
			// page starts again.
			pageUrl = url;
			Log.e("start url   " + url);
			showDialog();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissDialog();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			dismissDialog();
			Log.e("load fail, error=" + description);
			// Each reported error posts WEB_LOAD_ERROR, so the fragment leaves even when the
			// failure is in a sub-resource rather than the main page.
			handler.sendEmptyMessage(WEB_LOAD_ERROR);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The base implementation cancels the load, and the same error path as other load
			// failures then follows.
			super.onReceivedSslError(view, handler, error);
			dismissDialog();
			Log.e("load ssl fail, error=" + error.toString());
			FacebookInviteWebFragment.this.handler.sendEmptyMessage(WEB_LOAD_ERROR);
		}
	}

	class BaseWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// This is a second dismissal point alongside onPageFinished, so the dialog closes when
			// progress reaches 100 whichever callback comes first.
			if (newProgress == 100) {
				dismissDialog();
			}
		}
	}
}
