/*
 * One static helper; a missing MD5 provider becomes an unchecked error.
 */
package com.hg.i18n.core.util;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Cryptography {

	/** MD5 of the UTF-8 text as 32 lowercase hex digits. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			// Signum 1 reads the digest as a positive number, and %032x pads with zeros, so a
			// digest starting with byte 0x0a still gives 32 digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
