/*
 * Stand-in for the Upay billing SDK (a billing service, not rebuilt here): init answers that
 * Upay is available; every payment answers unpaid.
 */
package com.upay.billing.sdk;

import android.app.Activity;

public class Upay {
	public static final int INIT_OK = 200;
	public static final int PAYMENT_UNPAID = 402;

	private static Upay instance;
	private final String appKey;

	private Upay(String appKey) {
		this.appKey = appKey;
	}

	public static synchronized Upay initInstance(Activity activity, String appKey, String appSecret, UpayInitCallback callback) {
		instance = new Upay(appKey);
		callback.onInitResult(INIT_OK, "init success");
		return instance;
	}

	/** The instance initialised with this key, or null. */
	public static synchronized Upay getInstance(String appKey) {
		return instance != null && instance.appKey.equals(appKey) ? instance : null;
	}

	public void pay(Activity activity, String goodsKey, String tradeId, UpayCallback callback) {
		callback.onPaymentResult(goodsKey, tradeId, PAYMENT_UNPAID, "unpaid", null);
	}

	public void exit() {
		synchronized (Upay.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
