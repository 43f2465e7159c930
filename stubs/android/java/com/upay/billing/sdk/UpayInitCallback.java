/*
 * Stand-in for the Upay billing SDK (a billing service, not rebuilt here): init answers that
 * Upay is available; every payment answers unpaid.
 */
package com.upay.billing.sdk;

public interface UpayInitCallback {
	/** result 200 when Upay is ready. */
	void onInitResult(int result, String des);
}
