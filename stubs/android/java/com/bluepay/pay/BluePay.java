/*
 * Stand-in for the BluePay billing SDK (a billing service, not rebuilt here): init answers that
 * BluePay is available; every payment answers unpaid.
 */
package com.bluepay.pay;

import android.app.Activity;

public class BluePay {
	public static final int RESULT_UNPAID = 2;

	private static final BluePay instance = new BluePay();

	public static BluePay getInstance() {
		return instance;
	}

	public static void setShowCardLoading(boolean show) {
	}

	public void payByCashcard(Activity activity, String customerId, String transactionId, String propsName,
			String publisher, String cardNo, String serialNo, IPayCallback callback) {
		callback.onFinished(RESULT_UNPAID, new BlueMessage("0"));
	}

	public void payBySMS(Activity activity, String transactionId, String currency, String price, int smsId,
			String propsName, boolean isShowDialog, IPayCallback callback) {
		callback.onFinished(RESULT_UNPAID, new BlueMessage(price));
	}
}
