package com.hg.i18n.core.pay.google.util;

/**
 * The text was not Base64.
 */
public class Base64DecoderException extends Exception {
	public Base64DecoderException(String message) {
		super(message);
	}
}
