package com.hg.i18n.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkInfo {

	public static String getApkPackageName(Context context) {
		return context.getPackageName();
	}

	/** The game's versionName, or "" when the package manager does not know it. */
	public static String getApkVersion(Context context) {
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
