/*
 * Runs a Facebook or Google sign-in, or a Facebook bind for the stored account, inside a WebView.
 * It POSTs form data to the location service and waits for the loaded page to call back through a
 * JavaScript bridge named oauth. onCreateView picks the endpoint and body from the is_bind and
 * google_login extras, clears cookies and posts. BaseWebViewClient records each page's URL in
 * currentPageUrl and drives the progress dialog. onCallback accepts a result only while
 * currentPageUrl's host matches the service host: code 0 stores the account, reports it and closes
 * the activity, and any other code shows a toast and has the handler clear cookies and post the
 * same request again.
 */
package com.hg.i18n.core.ui;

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
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hg.i18n.ad.library.AdManager;
import com.hg.i18n.common.util.Log;
import com.hg.i18n.core.SDKManager;
import com.hg.i18n.core.account.UserInfo;
import com.hg.i18n.core.account.UserManager;
import com.hg.i18n.core.ad.ADHelper;
import com.hg.i18n.core.util.HttpParam;
import com.hg.i18n.core.util.Location;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class FacebookFragment extends BaseFragment {
    
    private WebView mWebView;
    
    /**
     * url and postData are kept after onCreateView so the handler can repeat exactly the same POST
     * on a retry.
     */
    private String url = "";
    
    /**
     * Set only in bind mode, from the stored user_name; onCallback adds it as login_id to the bind
     * report.
     */
    private String openId = "";
    
    private String postData = "";
    
    /**
     * Written in onPageStarted on the UI thread and read in onCallback, which the WebView calls on
     * its JavaScript bridge thread; volatile makes the latest write visible there.
     */
    private volatile String currentPageUrl;
    
    // 失败后清除cookie并重新加载
    private Handler handler = new Handler(Looper.getMainLooper()){
        
        @Override
        public void handleMessage(Message msg) {
            // Only message 11 is handled, and onCallback sends it after a non-zero result.
            // Handling it here keeps the WebView calls on the main looper, since onCallback runs
            // on the bridge thread.
            if (msg.what == 11) {
                clearCookie();
                mWebView.postUrl(url, EncodingUtils.getBytes(postData, "utf-8"));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                getResources().getIdentifier(
                        "hg_fragment_webview", "layout",
                        activity.getPackageName()), container, false);

        mWebView = (WebView) view.findViewById(getResources().getIdentifier(
                "hg_fragment_webview", "id", packageName));
        
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.requestFocusFromTouch();
        mWebView.getSettings().setBuiltInZoomControls(false);// 关闭内置缩放控件
        mWebView.getSettings().setJavaScriptEnabled(true);// 设置支持javascript
        mWebView.setWebViewClient(new BaseWebViewClient());
        mWebView.setWebChromeClient(new BaseWebChromeClient());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Exposes this fragment's @JavascriptInterface methods, here onCallback, to page scripts
        // as window.oauth. JavaScript must be enabled, as set above, for the page to call it.
        mWebView.addJavascriptInterface(this, "oauth");
        
        // In bind mode the body carries openid, the stored user name, and no device_id; in login
        // mode it carries device_id and no openid. Each value is passed through Uri.encode, so an
        // app id "a b" is sent as hg_app_id=a%20b, and extra_data is the JSON built from
        // HttpParam.getExtraData.
        if(this.getExtra().getBoolean("is_bind")){
            openId = UserManager.getInstance().getStoredUserInfo(activity).get("user_name").toString();
            url = Location.getInstance().getLocationService() + "/Userapi/fb/bind";
            postData = "openid=" + Uri.encode(openId) + "&" + "hg_app_id=" + Uri.encode(SDKManager.getInstance().getAppId()) + "&" + "hg_channel=" + Uri.encode(SDKManager.getInstance().getAppName()) + "&comfrom=android&l=" + Uri.encode(Location.getInstance().getLocation()) + "&area=" + Uri.encode(Location.getInstance().getArea()) + "&extra_data=" + Uri.encode(HttpParam.map2JsonString(HttpParam.getExtraData()));
        }else{
            // google_login is only read when not binding: it selects /userapi/gg, otherwise
            // /Userapi/fb is used.
            if(this.getExtra().getBoolean("google_login")){
                url = Location.getInstance().getLocationService() + "/userapi/gg";
            }else{
                url = Location.getInstance().getLocationService() + "/Userapi/fb";
            }
            postData = "hg_app_id=" + Uri.encode(SDKManager.getInstance().getAppId()) + "&" + "hg_channel=" + Uri.encode(SDKManager.getInstance().getAppName()) + "&device_id=" + Uri.encode(SDKManager.getInstance().getDeviceId()) + "&comfrom=android&l=" + Uri.encode(Location.getInstance().getLocation()) + "&area=" + Uri.encode(Location.getInstance().getArea()) + "&extra_data=" + Uri.encode(HttpParam.map2JsonString(HttpParam.getExtraData()));
        }
        
        // Cookies are cleared before the first POST, as on each retry, so the page starts without
        // cookies from an earlier session.
        clearCookie();
        mWebView.postUrl(url, EncodingUtils.getBytes(postData, "utf-8"));
        return view;
    }

    @JavascriptInterface
    public void onCallback(int code, String json) {
    	Log.e("code=" + code);
        // A result from a page whose host differs from the service host is dropped without
        // dismissing the dialog or retrying.
        if (!isServicePage(currentPageUrl)) {
            Log.e("callback from unexpected page ignored");
            return;
        }
        dismissDialog();

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (code == 0) {
                Log.i("get sign up user name, password success");
                UserInfo userInfo = new UserInfo();
                // The response's content becomes both the stored access token and the
                // authorize_code passed on. content is then removed, so the host callback gets
                // facebook_id, type, user_id and authorize_code along with any other fields in the
                // response.
                userInfo.setAccessToken(jsonObject.optString("content"));
                userInfo.setUserName(jsonObject.optString("facebook_id"));
                userInfo.setFlag(1);
                userInfo.setStatus(16);
                userInfo.setType(jsonObject.optInt("type"));
                userInfo.setUid(jsonObject.optString("user_id"));
                UserManager.getInstance().storeUserInfo(activity, userInfo);
                jsonObject.put("authorize_code", jsonObject.optString("content"));
                jsonObject.remove("content");
                callback.onFinished(0, jsonObject);
                // 登录成功后，打点
                Map userInfoMap = new HashMap();
                userInfoMap.put("user_id", userInfo.getUid());
                userInfoMap.put("type", userInfo.getType());
                Map adinfo = ADHelper.getAppInfo();
                // 绑定会回调两次，onLogin只回调一次
                if (this.getExtra().getBoolean("is_bind")) {
                    // In bind mode AdManager first gets bindFacebook with login_id set. onLogin
                    // below then reuses the same userInfoMap and adinfo, so that login report also
                    // carries login_id.
                    userInfoMap.put("login_id", openId);
                    adinfo.put("user_data", userInfoMap);
                    adinfo.put("extra_data", ADHelper.getDeviceInfo());
                    AdManager.getInstance().bindFacebook(adinfo);
                }
                adinfo.put("extra_data", ADHelper.getDeviceInfo());
                adinfo.put("user_data", userInfoMap);
                AdManager.getInstance().onLogin(activity, adinfo);
                activity.finish();
            } else {
                // 绑定错误
                if (this.getExtra().getBoolean("is_bind")) {
                    // The toast uses the server's msg when present, and otherwise a fixed message
                    // chosen by mode: bind, Google login or Facebook login.
                    if (!jsonObject.has("msg")) {
                        this.showToast(getStringForName("hg_bind_web_bind_fail"));
                    } else {
                        this.showToast(jsonObject.optString("msg"));
                    }
                } else { //登录错误
                    if (!jsonObject.has("msg")) {
                        if(this.getExtra().getBoolean("google_login")){
                            this.showToast(getStringForName("hg_login_google_web_login_fail"));
                        }else{
                            this.showToast(getStringForName("hg_login_fb_web_login_fail"));
                        }
                    } else {
                        this.showToast(jsonObject.optString("msg"));
                    }
                }

                // A retry is queued for every non-zero code in both modes, so the page reloads
                // with fresh cookies after each failure.
                handler.sendEmptyMessage(11);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getStringForName("hg_explain_json_fail"));
        }

    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	titleBar.showBackButton();
    	titleBar.setTitleText(getStringForName("hg_login_fb_web_text"));
    }
    
    private boolean isServicePage(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        String serviceHost = Uri.parse(Location.getInstance().getLocationService()).getHost();
        String pageHost = Uri.parse(pageUrl).getHost();
        return serviceHost != null && serviceHost.equalsIgnoreCase(pageHost);
    }
    
    private void clearCookie() {
        // createInstance is called first because older Android versions require it before
        // CookieManager is used. removeAllCookie clears every cookie in the app's WebView store,
        // not only the service's cookies.
        CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }
    
    class BaseWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link the page navigates to loads in this same WebView. Returning true tells
            // the WebView the load has already been handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // onCallback's host check reads this value, so after a redirect to another host,
            // callbacks are ignored until a service page starts again.
            currentPageUrl = url;
            showDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Load errors only dismiss the dialog and log; no retry is sent from here.
            dismissDialog();
            Log.e("load fail, error=" + description);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling cancels the load on an SSL error, so the page
            // stops and only the dialog is dismissed.
            super.onReceivedSslError(view, handler, error);
            dismissDialog();
            Log.e("load ssl fail, error=" + error.toString());
        }
    }

    class BaseWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Reaching 100 percent is a second path to dismissing the dialog, alongside
            // onPageFinished.
            if (newProgress == 100) {
                dismissDialog();
                Log.e("load finash!");
            }
        }

    }
}
