/*
 * Static helpers with no state of their own. setAppInfo writes the app fields into a caller's map,
 * and getExtraData builds a new device map. The map2 methods turn a finished map into JSON, a
 * key-sorted URL-encoded string, or loopj RequestParams. Values are read from the SDKManager and
 * Location singletons at call time, and Location's are null until setLocation and setArea run.
 */
package com.hg.i18n.core.util;

import com.hg.i18n.base.library.json.JSONExpand;
import com.hg.i18n.core.SDKManager;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the parameters of the service calls.
 */
public class HttpParam {

	public static String map2JsonString(Map map) {
		return JSONExpand.map2JsonString(map);
	}

	/** Device and app facts that go with every call as extra_data. */
	public static Map<String, Object> getExtraData() {
		SDKManager sdk = SDKManager.getInstance();
		// A new HashMap on each call, with no fixed key order.
		Map<String, Object> extra = new HashMap<String, Object>();
		extra.put("device_id", sdk.getDeviceId());
		extra.put("imei", sdk.getIMEI());
		extra.put("android_id", sdk.getAndroidId());
		extra.put("advertising_id", sdk.getAdvertisingId());
		extra.put("mac", sdk.getMACAddress());
		extra.put("local_ip", sdk.getLocalIpAddress());
		extra.put("host_ip", sdk.getHostIP());
		extra.put("device_name", sdk.getDeviceName());
		extra.put("system_version", sdk.getAndroidVersion());
		extra.put("system_level", sdk.getAndroidSDKLevel());
		extra.put("sdk_version", sdk.getSdkVersion());
		extra.put("apk_version", sdk.getApkVersion());
		extra.put("screen_size", sdk.getScreenSize());
		return extra;
	}

	/** The app's fields of every call: hg_app_id, hg_channel, comfrom, l and area. */
	public static void setAppInfo(Map params) {
		// put overwrites, so any of these five keys already in params is replaced.
		params.put("hg_app_id", SDKManager.getInstance().getAppId());
		params.put("hg_channel", SDKManager.getInstance().getAppName());
		params.put("comfrom", "android");
		params.put("l", Location.getInstance().getLocation());
		params.put("area", Location.getInstance().getArea());
	}

	/**
	 * "k=v&k=v" in key order with URL-encoded values: the text that is signed, and a query or form
	 * body.
	 */
	public static String map2HttpURL(Map params) {
		StringBuilder sb = new StringBuilder();
		// Copying into a TreeMap sorts by key; keys must be mutually comparable, such as all
		// Strings, or this throws ClassCastException. Example: {b="x y", a=1} gives "a=1&b=x+y".
		for (Object e : new TreeMap(params).entrySet()) {
			Map.Entry entry = (Map.Entry) e;
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Only values are encoded; keys go in as written.
			sb.append(entry.getKey()).append('=').append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	private static String encode(Object value) {
		try {
			// A null value becomes an empty value, so {a=null} gives "a=".
			return URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static RequestParams map2RequestParams(Map params) {
		RequestParams requestParams = new RequestParams();
		for (Object e : params.entrySet()) {
			Map.Entry entry = (Map.Entry) e;
			// Keeps the map's own order, unlike map2HttpURL; null values become empty strings.
			requestParams.put(entry.getKey().toString(), entry.getValue() == null ? "" : entry.getValue().toString());
		}
		return requestParams;
	}
}
