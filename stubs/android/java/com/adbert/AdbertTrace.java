/*
 * Stand-in for the Adbert ad tracker (an ad service, not rebuilt here): it does nothing. The SDK
 * calls it only when its key string resource is not empty, and the SDK ships those keys empty.
 */
package com.adbert;

import android.content.Context;

public class AdbertTrace {

	public static void send(Context context, String appId, String appKey) {
	}
}
