/*
 * Stand-in for the Appma ad tracker (an ad service, not rebuilt here): it does nothing. The SDK
 * calls it only when its key string resource is not empty, and the SDK ships those keys empty.
 */
package com.appma.action;

import android.content.Context;

public class AppmaInstall {

	public AppmaInstall(Context context, String appId) {
	}
}
