/*
 * Sends the SDK's payment requests to the server: fetching pay channels, creating an order, and
 * reporting a Google Play payment the first time or again. Each method builds the same kind of
 * form map: caller maps serialized as JSON strings, a time stamp and app info from
 * HttpParam.setAppInfo. The app key is then added under hg_sign just long enough to take an MD5
 * over the URL-form string of the map, and is replaced by sign. The map is posted asynchronously
 * to the host from Location, and the handler turns the server's code field into a result code for
 * the ICallback.
 */
package com.hg.i18n.core.pay;

import android.app.Activity;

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
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PayAction implements IPayAction{
	public static String TAG = PayAction.class.getSimpleName();
	
	/**
	 * Created eagerly; the private constructor leaves getInstance as the only way to reach it, and
	 * the object keeps no per-request state, so requests may overlap.
	 */
	public static PayAction instance = new PayAction();
	
	public static PayAction getInstance(){
		return instance;
	}
	
	private PayAction(){
	
	}
	
	/**
	 * 获取支付通道
	 * @param userParams
	 * @param callback
	 */
	@Override
	public void getPayChannels(TreeMap<String, Object> userParams, final ICallback callback){
		// The time stamp is part of the hashed message, so the sign changes with it.
		String time = Time.unixTime();
		
		// User data travel as a single JSON string field rather than as separate form fields.
		String userParamsJson = HttpParam.map2JsonString(userParams);
		
		// Extra data from HttpParam.getExtraData are serialized the same way and signed with the
		// rest.
		String extraDataJson = HttpParam.map2JsonString(HttpParam.getExtraData());

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("extra_data", extraDataJson);
	
		paramsMap.put("user_data", userParamsJson);
		paramsMap.put("time", time);
		// App info is added to the same map before hashing, so those fields are covered by the
		// sign.
		HttpParam.setAppInfo(paramsMap);	
		// The app key joins the map only for hashing: it is part of the message fed to md5 but
		// removed before the request parameters are built, so it is never sent.
		paramsMap.put("hg_sign", SDKManager.getInstance().getAppKey());
		
		// This string, not the request body, is what the sign is computed over.
		String message = HttpParam.map2HttpURL(paramsMap);
		// Only the key set is logged, so no values appear in the log.
		Log.d("sign up, message: \n" + paramsMap.keySet());
		
		String sign = Cryptography.md5(message);
		
		// Order matters here: removal must come after md5 and before map2RequestParams, or the key
		// would be sent or left out of the hash.
		paramsMap.remove("hg_sign");
		paramsMap.put("sign", sign);
		
		// The call returns at once; the callback is reached later from one of the handler methods
		// below.
		AsyncHttpClientInstance.post((Location.getInstance().getLocationService() + "/userapi/payTotal/getPayChannels"),
			HttpParam.map2RequestParams(paramsMap), 
			new JsonHttpResponseHandler() {
			// HTTP errors and bodies that cannot be parsed as JSON end here and report 52 with
			// null data.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable error) {
				Log.d("sign up request fail. \nstatusCode: " + statusCode
						+ "\nresponseString: " + responseString + "\nerror: "
						+ error);
				callback.onFinished(52, null);
			}
			
			// A JSON array is not the expected object, so it is treated as a failure, with a null
			// error.
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				onFailure(statusCode, headers, String.valueOf(response), null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d("server response: " + response);
				try {
					// A response without a code field defaults to 1 and takes the failure branch,
					// e.g. {"msg":"x"} gives 52 with that object as data.
					int code = response.optInt("code", 1);
					switch (code) {
					case 0:
						callback.onFinished(51, response);  // 获取成功
						break;

					default:
						callback.onFinished(52, response); // 获取失败
						break;
					}
					
				} catch (Exception e) {
					// Any exception here, including one thrown by the callback itself after 51 or
					// 52, leads to one more call with 52 and null data.
					android.util.Log.d(TAG, "sign up parse server json data exception, error=" + e.getMessage());
					e.printStackTrace();
					callback.onFinished(52, null);
				}
				
			}

		});
	}
	
	/**
	 * 获取游戏订单号
	 * @param userParams 用户数据
	 * @param payParams  充值数据
	 * @param method     支付方式
	 * @param callback   回调函数
	 */
	@Override
	public void getOrderNo(TreeMap<String, Object> userParams, TreeMap<String, Object> payParams, String method, final ICallback callback){
		// Same signing flow as getPayChannels, plus order_data and the payment method; the result
		// is 38 on server code 0 and 39 otherwise.
		String time = Time.unixTime();
		
		String userParamsJson = HttpParam.map2JsonString(userParams);
		String payParamsJson = HttpParam.map2JsonString(payParams);
		String extraDataJson = HttpParam.map2JsonString(HttpParam.getExtraData());

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("extra_data", extraDataJson);
		paramsMap.put("order_data", payParamsJson);
	
		paramsMap.put("user_data", userParamsJson);
		paramsMap.put("time", time);
		// The method string goes under type and is signed too, e.g. "5" from BluepayFragment.
		paramsMap.put("type",method);
		HttpParam.setAppInfo(paramsMap);	
		paramsMap.put("hg_sign", SDKManager.getInstance().getAppKey());
		
		String message = HttpParam.map2HttpURL(paramsMap);
		
		String sign = Cryptography.md5(message);
		
		paramsMap.remove("hg_sign");
		paramsMap.put("sign", sign);
		
		AsyncHttpClientInstance.post((Location.getInstance().getLocationService() + "/userapi/payTotal/makeOrder"),
			HttpParam.map2RequestParams(paramsMap), 
			new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable error) {
				Log.d("sign up request fail. \nstatusCode: " + statusCode
						+ "\nresponseString: " + responseString + "\nerror: "
						+ error);
				// Transport failure gives 39 with null data, while a non-zero server code gives 39
				// with the response, so callers can tell them apart by data.
				callback.onFinished(39, null);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				onFailure(statusCode, headers, String.valueOf(response), null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d("server response: " + response);
				try {
					// Missing code defaults to 1, so such a reply counts as an order failure.
					int code = response.optInt("code", 1);
					switch (code) {
					case 0:
						callback.onFinished(38, response);  // 下单成功
						break;

					default:
						callback.onFinished(39, response); // 下单失败
						break;
					}
					
				} catch (Exception e) {
					Log.d("sign up parse server json data exception, error=" + e.getMessage());
					e.printStackTrace();
					callback.onFinished(39, null);
				}
				
			}
		
		});
	}
	/**
	 * google支付成功后通知服务器
	 * @param sdkOrderId 游戏订单号
	 * @param userParams 用户数据
	 * @param orderParams 订单
	 * @param googleParams google支付信息
	 * @param callback 回调
	 */
	@Override
	public void onGooglePlaySuccess(Activity activity, String sdkOrderId, TreeMap<String, Object> userParams, TreeMap<String, Object> orderParams, TreeMap<String, Object> googleParams, final ICallback callback){
		// Reports a finished Google Play purchase with the same signing flow, adding google_data
		// and sdk_order_id; the result is 32 on server code 0 and 33 otherwise.
		String time = Time.unixTime();
		
		String userParamsJson = HttpParam.map2JsonString(userParams);
		String payParamsJson = HttpParam.map2JsonString(orderParams);
		String extraDataJson = HttpParam.map2JsonString(HttpParam.getExtraData());
		String googleParamsJson = HttpParam.map2JsonString(googleParams);

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("extra_data", extraDataJson);
		paramsMap.put("order_data", payParamsJson);
	
		paramsMap.put("user_data", userParamsJson);
		paramsMap.put("google_data", googleParamsJson);
		paramsMap.put("time", time);
		// The order id is put in the map before hashing, so it is covered by the sign.
		paramsMap.put("sdk_order_id", sdkOrderId);
		HttpParam.setAppInfo(paramsMap);	
		paramsMap.put("hg_sign", SDKManager.getInstance().getAppKey());
		
		String message = HttpParam.map2HttpURL(paramsMap);
		
		String sign = Cryptography.md5(message);
		
		paramsMap.remove("hg_sign");
		paramsMap.put("sign", sign);
		
		AsyncHttpClientInstance.post((Location.getInstance().getLocationService() + "/userapi/payTotal/googleWalletPay"),
			HttpParam.map2RequestParams(paramsMap), 
			new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable error) {
				Log.d("sign up request fail. \nstatusCode: " + statusCode
						+ "\nresponseString: " + responseString + "\nerror: "
						+ error);
				callback.onFinished(33, null);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				// Array bodies again count as failure and end with 33 and null data.
				onFailure(statusCode, headers, String.valueOf(response), null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d("server response: " + response);
				try {
					int code = response.optInt("code", 1);
					switch (code) {
					case 0:
						callback.onFinished(32, response); 
						break;
					default:
						callback.onFinished(33, response); 
						break;
					}
					
				} catch (Exception e) {
					android.util.Log.d(TAG, "sign up parse server json data exception, error=" + e.getMessage());
					e.printStackTrace();
					callback.onFinished(33, null);
				}
				
			}

		});
	}
	
	/**
	 * google支付后再次通知sdk服务器
	 * @param sdkOrderId SDK订单号
	 * @param userParams 用户数据
	 * @param orderParams 订单
	 * @param googleParams google支付信息
	 * @param callback 回调
	 */
	@Override
	public void googlePlayRepay(String sdkOrderId, TreeMap<String, Object> userParams, TreeMap<String, Object> orderParams, TreeMap<String, Object> googleParams, final ICallback callback){
		// Sends the same fields as onGooglePlaySuccess to the repay endpoint; the only difference
		// in handling is a separate branch for server code 2.
		String time = Time.unixTime();
		
		String userParamsJson = HttpParam.map2JsonString(userParams);
		String payParamsJson = HttpParam.map2JsonString(orderParams);
		String extraDataJson = HttpParam.map2JsonString(HttpParam.getExtraData());
		String googleParamsJson = HttpParam.map2JsonString(googleParams);

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("extra_data", extraDataJson);
		paramsMap.put("order_data", payParamsJson);
	
		paramsMap.put("user_data", userParamsJson);
		paramsMap.put("google_data", googleParamsJson);
		paramsMap.put("time", time);
		paramsMap.put("sdk_order_id", sdkOrderId);
		HttpParam.setAppInfo(paramsMap);	
		paramsMap.put("hg_sign", SDKManager.getInstance().getAppKey());
		
		String message = HttpParam.map2HttpURL(paramsMap);
		
		String sign = Cryptography.md5(message);
		
		paramsMap.remove("hg_sign");
		paramsMap.put("sign", sign);
		
		AsyncHttpClientInstance.post((Location.getInstance().getLocationService() + "/userapi/payTotal/googleWalletRepay"),
			HttpParam.map2RequestParams(paramsMap), 
			new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				android.util.Log.d(TAG, "sign up request fail. \nstatusCode: " + statusCode
						+ "\nresponseString: " + responseString + "\nerror: "
						+ error);
				// Transport failure shares 33 with the default branch but always carries null
				// data.
				callback.onFinished(33, null);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				onFailure(statusCode, headers, String.valueOf(response), null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				android.util.Log.d(TAG, "server response: " + response);
				try {
					int code = response.optInt("code", 1);
					switch (code) {
					case 0:
						callback.onFinished(32, response);
						break;
					// Server code 2 gets its own result 37 and, unlike the other branches, passes
					// no response data.
					case 2:
						callback.onFinished(37, null);
						break;
					default:
						callback.onFinished(33, response);
						break;
					}
					
				} catch (Exception e) {
					android.util.Log.d(TAG, "sign up parse server json data exception, error=" + e.getMessage());
					e.printStackTrace();
					callback.onFinished(33, null);
				}
				
			}

		});
	}

}
