/*
 * Stand-in for Google Analytics' Tracker (analytics service, not rebuilt here): it keeps and
 * sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void enableExceptionReporting(boolean enable) {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> params) {
	}
}
