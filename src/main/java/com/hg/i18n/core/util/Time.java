package com.hg.i18n.core.util;

public class Time {

	/** Seconds since 1970 as text, e.g. "1700000000". */
	public static String unixTime() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
