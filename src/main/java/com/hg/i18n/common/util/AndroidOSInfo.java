package com.hg.i18n.common.util;

import android.os.Build;

public class AndroidOSInfo {

	/** The Android release, e.g. "15". */
	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	/** The API level, e.g. 35. */
	public static int getAndroidSDKInt() {
		return Build.VERSION.SDK_INT;
	}
}
