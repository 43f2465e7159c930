/*
 * Wraps the platform codec for the billing code.
 */
package com.hg.i18n.core.pay.google.util;

/**
 * Base64 for the purchase payload, on android.util.Base64.
 */
public class Base64 {

	public static String encode(byte[] data) {
		// NO_WRAP gives one line with no line breaks.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String text) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			// Turns the platform's unchecked error into the checked one that callers catch.
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
