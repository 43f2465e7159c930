/*
 * Builds the two invite requests, signs them and posts them to the account service. Each answer
 * becomes exactly one callback, with the success or failure code the caller chose. Both calls
 * share the same base fields plus the app fields, and signing runs last, so the digest covers
 * every other field that is sent.
 */
package com.hg.i18n.core.graph.facebook;

import com.hg.i18n.base.library.network.AsyncHttpClientInstance;
import com.hg.i18n.common.util.Log;
import com.hg.i18n.core.SDKManager;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.util.Cryptography;
import com.hg.i18n.core.util.HttpParam;
import com.hg.i18n.core.util.Location;
import com.hg.i18n.core.util.Time;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facebook invite calls to the service: the invite count with the gift tiers (148, else 149) and
 * sending a gift (151, else 152). They are signed as PayAction signs its calls.
 */
public class FacebookAction {
	private static final FacebookAction instance = new FacebookAction();

	private FacebookAction() {
	}

	public static FacebookAction getInstance() {
		return instance;
	}

	/** On 148 the callback gets the content: {num, giftlist:[{id, name, num, desc, is_send}]}. */
	public void getInviteCount(String roleid, String fbAppId, String serverid, String state, ICallback callback) {
		Map<String, Object> params = inviteParams(roleid, fbAppId, serverid, state);
		post("/userapi/fbfriend/inviteCount", params, 148, 149, callback);
	}

	public void sendInvite(String serverid, String fbAppId, String roleid, String state, String giftId, ICallback callback) {
		Map<String, Object> params = inviteParams(roleid, fbAppId, serverid, state);
		// The gift id joins the shared fields before post, so it is part of the signed digest.
		params.put("gift_id", giftId);
		post("/userapi/fbfriend/sendGift", params, 151, 152, callback);
	}

	private Map<String, Object> inviteParams(String roleid, String fbAppId, String serverid, String state) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("roleid", roleid);
		params.put("fbid", fbAppId);
		params.put("serverid", serverid);
		params.put("state", state);
		// The time is one of the signed fields, so the digest changes from one request to the
		// next.
		params.put("time", Time.unixTime());
		return params;
	}

	private void post(String path, Map<String, Object> params, final int okCode, final int failCode, final ICallback callback) {
		HttpParam.setAppInfo(params);
		// The app key is added under hg_sign only while the digest is taken. It is removed before
		// the request is built, which keeps it out of the posted form, and sign carries the digest
		// instead.
		params.put("hg_sign", SDKManager.getInstance().getAppKey());
		String sign = Cryptography.md5(HttpParam.map2HttpURL(params));
		params.remove("hg_sign");
		params.put("sign", sign);

		AsyncHttpClientInstance.post(Location.getInstance().getLocationService() + path,
				HttpParam.map2RequestParams(params), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
						// A JSON array is not the expected answer, so it is handled as a failure
						// and the caller gets the failure code with null data.
						onFailure(statusCode, headers, String.valueOf(response), null);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Log.d("facebook invite, server response: " + response);
						// A missing code counts as 1, so only an explicit code 0 succeeds. On
						// success the caller gets content, or the whole answer when content is
						// absent.
						if (response.optInt("code", 1) == 0) {
							JSONObject content = response.optJSONObject("content");
							callback.onFinished(okCode, content != null ? content : response);
						} else {
							callback.onFinished(failCode, response);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						Log.d("facebook invite request fail, statusCode: " + statusCode + ", error: " + throwable);
						// Network errors, HTTP errors and unparsable bodies all reach the callback
						// as the failure code with null data. A non-zero code instead passes the
						// server's answer along.
						callback.onFinished(failCode, null);
					}
				});
	}
}
