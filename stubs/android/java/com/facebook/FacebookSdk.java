/*
 * Stand-in for the Facebook SDK's FacebookSdk (sign-in/social service, not rebuilt here):
 * it only remembers that it was initialised.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static volatile Context applicationContext;

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}

	public static boolean isInitialized() {
		return applicationContext != null;
	}
}
