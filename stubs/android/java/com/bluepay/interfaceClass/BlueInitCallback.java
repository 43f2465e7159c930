/*
 * Stand-in for the BluePay billing SDK (a billing service, not rebuilt here): init answers that
 * BluePay is available; every payment answers unpaid.
 */
package com.bluepay.interfaceClass;

public interface BlueInitCallback {
	/** status "200" when BluePay is ready. */
	void initComplete(String status, String errMsg);
}
