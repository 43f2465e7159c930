/*
 * Stand-in for the Chartboost ad tracker (an ad service, not rebuilt here): it does nothing. The SDK
 * calls it only when its key string resource is not empty, and the SDK ships those keys empty.
 */
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	/** Nothing of Chartboost is showing, so it never takes the back press. */
	public static boolean onBackPressed() {
		return false;
	}
}
