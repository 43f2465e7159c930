package com.hg.i18n.common.util;

/**
 * The SDK's log: android.util.Log under one tag, switched on and off as a whole.
 */
public class Log {
	private static final String TAG = "UnionSDK";
	private static boolean enabled = false;

	public static void enableLog() {
		enabled = true;
	}

	public static void disableLog() {
		enabled = false;
	}

	public static void i(String msg) {
		if (enabled) android.util.Log.i(TAG, msg);
	}

	public static void d(String msg) {
		if (enabled) android.util.Log.d(TAG, msg);
	}

	public static void w(String msg) {
		if (enabled) android.util.Log.w(TAG, msg);
	}

	public static void e(String msg) {
		if (enabled) android.util.Log.e(TAG, msg);
	}
}
