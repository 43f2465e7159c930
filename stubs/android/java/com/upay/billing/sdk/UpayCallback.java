/*
 * Stand-in for the Upay billing SDK (a billing service, not rebuilt here): init answers that
 * Upay is available; every payment answers unpaid.
 */
package com.upay.billing.sdk;

public interface UpayCallback {
	/** code 200 submitted, 110 cancelled by the user, anything else failed. */
	void onPaymentResult(String goodsKey, String tradeId, int code, String errorMsg, String extra);

	void onTradeProgress(String goodsKey, String tradeId, int price, int paid, String extra, int code);
}
