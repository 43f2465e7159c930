package com.hg.i18n.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The SDK's settings. Each is a string resource that a game overrides in its own res/values.
 */
public class SdkInfo {
	private static final SdkInfo instance = new SdkInfo();

	private String appId;
	private String appKey;
	private String appName;
	private String location;
	private String area;
	private String locationService;

	private SdkInfo() {
	}

	public static SdkInfo getInstance() {
		return instance;
	}

	public void initSdk(Context context) {
		appId = read(context, "hg_app_id");
		appKey = read(context, "hg_app_key");
		appName = read(context, "hg_app_name");
		location = read(context, "hg_location");
		area = read(context, "hg_area");
		locationService = read(context, "hg_location_service");
	}

	private static String read(Context context, String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppName() {
		return appName;
	}

	public String getArea() {
		return area;
	}

	public String getLocation() {
		return location;
	}

	/** Base URL of the SDK's account/pay service, without a trailing slash. */
	public String getLocationService() {
		return locationService;
	}

	/** True when the game is built debuggable. */
	public static boolean isDebugEnable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
