package com.hg.i18n.core.pay.google.util;

/**
 * A billing step failed; the result tells how.
 */
public class IabException extends Exception {
	private final IabResult result;

	public IabException(int response, String message) {
		super(new IabResult(response, message).getMessage());
		this.result = new IabResult(response, message);
	}

	public IabResult getResult() {
		return result;
	}
}
