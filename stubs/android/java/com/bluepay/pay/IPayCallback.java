/*
 * Stand-in for the BluePay billing SDK (a billing service, not rebuilt here): init answers that
 * BluePay is available; every payment answers unpaid.
 */
package com.bluepay.pay;

public interface IPayCallback {
	/** result 1 paid, 2 not paid. */
	void onFinished(int result, BlueMessage message);
}
