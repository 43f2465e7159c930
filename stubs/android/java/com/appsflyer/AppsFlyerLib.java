/*
 * Stand-in for the AppsFlyer ad tracker (an ad service, not rebuilt here): it does nothing. The SDK
 * calls it only when its key string resource is not empty, and the SDK ships those keys empty.
 */
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {

	public static void setAppsFlyerKey(String key) {
	}

	public static void setCurrencyCode(String currencyCode) {
	}

	public static void setUseHTTPFalback(boolean useHttp) {
	}

	public static void sendTracking(Context context) {
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
	}
}
