/*
 * Stand-in for the BluePay billing SDK (a billing service, not rebuilt here): init answers that
 * BluePay is available; every payment answers unpaid.
 */
package com.bluepay.pay;

public class BlueMessage {
	private final String price;

	public BlueMessage(String price) {
		this.price = price;
	}

	/** The price in hundredths, e.g. "999". */
	public String getPrice() {
		return price;
	}
}
