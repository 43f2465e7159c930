/*
 * Stand-in for the Tapjoy ad tracker (an ad service, not rebuilt here): it does nothing. The SDK
 * calls it only when its key string resource is not empty, and the SDK ships those keys empty.
 */
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class Tapjoy {

	public static void connect(Context context, String sdkKey, Hashtable<String, Object> connectFlags, TJConnectListener listener) {
	}
}
