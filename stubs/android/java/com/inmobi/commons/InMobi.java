/*
 * Stand-in for the InMobi ad tracker (an ad service, not rebuilt here): it does nothing. The SDK
 * calls it only when its key string resource is not empty, and the SDK ships those keys empty.
 */
package com.inmobi.commons;

import android.app.Activity;

public class InMobi {

	public static void initialize(Activity activity, String appId) {
	}
}
