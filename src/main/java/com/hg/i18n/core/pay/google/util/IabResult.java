package com.hg.i18n.core.pay.google.util;

/**
 * Outcome of a billing step: a billing response code (0 OK, 1 user cancelled, 3 billing
 * unavailable...) or one of IabHelper's own negative codes (-1005 user cancelled).
 */
public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message + " (response: " + response + ")";
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
}
