/*
 * Stand-in for the BluePay billing SDK (a billing service, not rebuilt here): init answers that
 * BluePay is available; every payment answers unpaid.
 */
package com.bluepay.pay;

import android.content.Context;

import com.bluepay.interfaceClass.BlueInitCallback;

public class Client {
	public static void init(Context context, BlueInitCallback callback) {
		callback.initComplete("200", "");
	}

	public static void exit() {
	}
}
