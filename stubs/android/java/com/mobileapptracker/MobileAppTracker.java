/*
 * Stand-in for the MobileAppTracker ad tracker (an ad service, not rebuilt here): it does nothing. The SDK
 * calls it only when its key string resource is not empty, and the SDK ships those keys empty.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {

	public static MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
		return new MobileAppTracker();
	}

	public void setReferralSources(Activity activity) {
	}

	public void measureSession() {
	}
}
