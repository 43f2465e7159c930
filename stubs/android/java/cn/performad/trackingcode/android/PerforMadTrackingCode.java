/*
 * Stand-in for the PerforMad ad tracker (an ad service, not rebuilt here): it does nothing. The SDK
 * calls it only when its key string resource is not empty, and the SDK ships those keys empty.
 */
package cn.performad.trackingcode.android;

import android.app.Activity;
import android.content.Context;

public class PerforMadTrackingCode {

	public static void setConversionId(String conversionId) {
	}

	public static void onEvent(Context context, String category, String action) {
	}

	public static void onEvent(Context context, String category, String action, String label, float value) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}
}
