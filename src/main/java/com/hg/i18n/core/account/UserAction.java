/*
 * Sends account requests to the server whose base URL comes from `Location`, each as an
 * asynchronous POST. The requests are password login, open-ID login, registration, password reset
 * and guest binding. Each builds a parameter map and has `HttpParam.setAppInfo` add app fields.
 * All but `login` are then signed: the `hg_sign` key is added, the map is flattened into a URL
 * string, its MD5 becomes `sign`, and `hg_sign` is removed before sending. A JSON object whose
 * `code` is 0 counts as success. Each method reports through its own pair of result codes, and any
 * transport failure or array body reports the failure code.
 */
package com.hg.i18n.core.account;

import com.hg.i18n.base.library.network.AsyncHttpClientInstance;
import com.hg.i18n.common.util.Log;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.iapi.IUserAction;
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

public class UserAction implements IUserAction {
	/**
	 * Holds no state; the singleton only gives callers one shared entry point.
	 */
	private static UserAction instance = new UserAction();
	private static final String TAG = "UserAction";
	
	private UserAction()
	{
		
	}

	public static UserAction getInstance(){
		return instance;
	}
	/**
	 * Sends no time or signature, and the password goes out exactly as given. The result is 0 with
	 * the built login info, or 1 with the raw response, or 1 with null when parsing fails or the
	 * request fails.
	 */
	public void login(final String userName, String password, final ICallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("login_id", userName);
		params.put("password", password);

		//关联扩展信息
		params.put("extra_data", HttpParam.map2JsonString(HttpParam.getExtraData()));

		//注入用户的应用信息
		HttpParam.setAppInfo(params);

		// Only the keys are logged, so the password value stays out of the log.
		Log.i("params: " + params.keySet());

		AsyncHttpClientInstance.post(Location.getInstance().getLocationService() + "/Userapi/oauth/authorize"
			, HttpParam.map2RequestParams(params)
			, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					// A JSON array body is routed to `onFailure` with its text, so the caller gets
					// the failure code just as for a network error.
					onFailure(statusCode, headers, String.valueOf(response), null);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					Log.i("login,statusCode: " + statusCode + ", json response: " + response);
					try {
						int code = response.optInt("code");
						if(code == 0){
							
							// `getJSONObject` throws when `content` is missing, which lands in the
							// catch and reports 1 with null; the `optString` reads give "" for
							// missing fields instead.
							JSONObject contentJson = response.getJSONObject("content");
							String authorizeCode = contentJson.optString("authorizecode");
							String userID = contentJson.optString("user_id");

							JSONObject jsonInfo = UserInfo.makeLoginResponse(userID, userName, authorizeCode);
							jsonInfo.put("type", contentJson.optInt("type"));

							// The callback is not null-checked, so callers must pass one.
							callback.onFinished(0, jsonInfo);
						}else{
							callback.onFinished(1, response);
						}

					} catch (Exception e) {
						e.printStackTrace();
						Log.e("login, parser server response json exception, error=" + e.getMessage());
						callback.onFinished(1, null);
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					android.util.Log.e(TAG, "request to server fail. \nstatusCode=" + statusCode + "\nresponseString=" + responseString);
					callback.onFinished(1, null);
				}
			});
	}

	/**
	 * The platform number is sent as a string under `flag`; the response is handled like `login`,
	 * with 0 or 1.
	 */
	public void openLogin(final String openId, final int platform
			, final ICallback callback){

		String unixTime = Time.unixTime();
		String extraData = HttpParam.map2JsonString(HttpParam.getExtraData());

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("openid", openId);
		params.put("flag", platform+"");

		//待加密字段文件的连接HTTP URL串
		String httpURL = "";

		//MD5加密的签名
		String sign = "";

		// This value is put in the map only so it is covered by the MD5 signature; it is removed
		// before the request is sent.
		String hgSign = "HG_SIGN_KEY_PLACEHOLDER";

		params.put("hg_sign", hgSign);
		params.put("extra_data", extraData);
		params.put("time", unixTime);

		//注入用户的应用信息
		HttpParam.setAppInfo(params);

		// Order matters here. The URL string is built while `hg_sign` is present and before `sign`
		// exists, and `hg_sign` is removed only afterwards. Reordering these steps changes which
		// fields the signature covers.
		httpURL = HttpParam.map2HttpURL(params);
		sign = Cryptography.md5(httpURL);
		//去除hg_sign parameter
		params.remove("hg_sign");
		params.put("sign", sign);

		AsyncHttpClientInstance.post(Location.getInstance().getLocationService() + "/Userapi/user/openLogin"
			, HttpParam.map2RequestParams(params)
			, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					onFailure(statusCode, headers, String.valueOf(response), null);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					Log.d("openLogin,server response: " + response);
					try {
						int ret = response.optInt("code");
						if(ret == 0){
							JSONObject contentJson = response.getJSONObject("content");
							// Unlike `login`, a missing `authorizecode` throws here, and the catch
							// reports 1 with null.
							String authorizeCode = contentJson.getString("authorizecode");
							String userID = contentJson.optString("user_id");

							JSONObject jsonInfo = UserInfo.makeLoginResponse(userID, openId, authorizeCode);
							jsonInfo.put("type", contentJson.optInt("type"));

							callback.onFinished(0, jsonInfo);
						}else{
							callback.onFinished(1, response);
						}
					} catch (Exception e) {
						android.util.Log.d(TAG, "sign up parse server json data exception, error=" + e.getMessage());
						e.printStackTrace();
						callback.onFinished(1, null);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					android.util.Log.d(TAG, "sign up request fail. \nstatusCode: " + statusCode
						+ "\nresponseString: " + responseString + "\nerror: " + throwable);
					callback.onFinished(1, null);
				}
			});
	}

	/**
	 * Registration reports 10 on success and 11 on failure. `optJSONObject` returns null when
	 * `content` is absent, and the following `optString` then throws `NullPointerException`, which
	 * the catch turns into 11 with null.
	 */
	@Override
	public void signUp(final String userName, final String password, final ICallback callback) {
		String time = Time.unixTime();

		//待加密字段文件的连接HTTP URL串
		String httpURL = "";

		//MD5加密的签名
		String sign = "";

		String hgSign = "HG_SIGN_KEY_PLACEHOLDER";

		Map<String, Object> params = new HashMap<String, Object>();
		//关联扩展信息
		params.put("extra_data", HttpParam.map2JsonString(HttpParam.getExtraData()));
		params.put("login_id", userName);
		params.put("password", password);
		params.put("time", time);
		params.put("hg_sign", hgSign);
		
		//注入用户的应用信息
		HttpParam.setAppInfo(params);

		httpURL = HttpParam.map2HttpURL(params);
		// Only the keys are logged, which keeps the password and signing value out of the log.
		Log.d("sign up, message: \n" + params.keySet());
		sign = Cryptography.md5(httpURL);
		//去除hg_sign parameter
		params.remove("hg_sign");
		params.put("sign", sign);
		AsyncHttpClientInstance.post(Location.getInstance().getLocationService() + "/Userapi/user/userReg"
			, HttpParam.map2RequestParams(params)
			, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
						onFailure(statusCode, headers, String.valueOf(response), null);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Log.d("sign up, server response: " + response);
						try {
							int ret = response.optInt("code");
							if(ret == 0){
								JSONObject contentJson = response.optJSONObject("content");
								String authorizeCode = contentJson.optString("authorizecode");
								String userID = contentJson.optString("user_id");

								JSONObject jsonInfo = UserInfo.makeLoginResponse(userID, userName, authorizeCode);
								jsonInfo.put("type", contentJson.optInt("type"));

								Log.i("suin up,user_name: " + userName);
								callback.onFinished(10, jsonInfo);
							}else{
								callback.onFinished(11, response);
							}
						} catch (Exception e) {
							android.util.Log.d(TAG, "sign up parse server json data exception, error=" + e.getMessage());
							e.printStackTrace();
							callback.onFinished(11, null);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						android.util.Log.d(TAG, "sign up request fail. \nstatusCode: " + statusCode
							+ "\nresponseString: " + responseString + "\nerror: " + throwable);
						callback.onFinished(11, null);
					}
			});
	}
	/**
	 * Reset sends no `extra_data`; the server response is passed straight through with 49 on
	 * success and 50 otherwise.
	 */
	public void forgetPwd(String email, final ICallback callback){
		String time = Time.unixTime();

		//待加密字段文件的连接HTTP URL串
		String httpURL = "";

		//MD5加密的签名
		String sign = "";

		String hgSign = "HG_SIGN_KEY_PLACEHOLDER";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("email", email);
		params.put("time", time);
		params.put("hg_sign", hgSign);

		//注入用户的应用信息
		HttpParam.setAppInfo(params);

		httpURL = HttpParam.map2HttpURL(params);
		sign = Cryptography.md5(httpURL);
		//去除hg_sign parameter
		params.remove("hg_sign");
		params.put("sign", sign);

		AsyncHttpClientInstance.post(Location.getInstance().getLocationService() + "/Userapi/user/forgetPwd"
			, HttpParam.map2RequestParams(params)
			, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					onFailure(statusCode, headers, String.valueOf(response), null);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					Log.d("forgetPwd,server response: " + response);
					// `optInt` returns 0 when `code` is absent, so a body such as {"msg":"x"} is
					// reported as success 49.
					int ret = response.optInt("code");
					if(ret == 0){
						callback.onFinished(49, response);
					}else{
						callback.onFinished(50, response);
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					android.util.Log.d(TAG, "sign up request fail. \nstatusCode: " + statusCode
						+ "\nresponseString: " + responseString + "\nerror: " + throwable);
					callback.onFinished(50, null);
				}
			});
	}

	/**
	 * 游客绑定到高游账号{user_name, password｝}
	 * @param openId
	 * @param userName
	 * @param password
	 */
	public void guestBindToHighgame(String openId, String userName, String password, final ICallback callback){
		// Binding a guest open ID to a login reports 32 on success and 33 otherwise. As in
		// `forgetPwd`, a body without `code` reads as 0 and counts as success.
		String time = Time.unixTime();
		//待加密字段文件缓存的HTTP URL串
		String httpURL = "";
		//MD5加密的签名
		String sign = "";

		String hgSign = "HG_SIGN_KEY_PLACEHOLDER";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("login_id", userName);
		params.put("openid", openId);
		params.put("password", password);
		params.put("time", time);
		params.put("hg_sign", hgSign);

		//注入用户的应用信息
		HttpParam.setAppInfo(params);

		httpURL = HttpParam.map2HttpURL(params);
		sign = Cryptography.md5(httpURL);
		//去除hg_sign parameter
		params.remove("hg_sign");
		params.put("sign", sign);

		AsyncHttpClientInstance.post(Location.getInstance().getLocationService() + "/Userapi/user/bindPlatUser"
			, HttpParam.map2RequestParams(params)
			, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					onFailure(statusCode, headers, String.valueOf(response), null);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					Log.d("guest bind to highgame,server response: " + response);
					int ret = response.optInt("code");
					if(ret == 0){
						callback.onFinished(32, response);
					}else{
						callback.onFinished(33, response);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					android.util.Log.d(TAG, "guest bind to highgame. \nstatusCode: " + statusCode
							+ "\nresponseString: " + responseString + "\nerror: " + throwable);
					callback.onFinished(33, null);
				}
	        });
	}

	@Override
	public void logout() {

	}

	/**
	 * Hashes twice: for input "abc" the result is the MD5 of "abc" followed by the MD5 hex of
	 * "abc". None of the request methods above apply it to the password they send.
	 */
	public String generatePassword(String pw){
		String enc = Cryptography.md5(pw);
		
		return Cryptography.md5(pw + enc);
	}

}
