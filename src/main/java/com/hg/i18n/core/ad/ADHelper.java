package com.hg.i18n.core.ad;

import com.hg.i18n.core.util.HttpParam;

import java.util.HashMap;
import java.util.Map;

/**
 * The app and device facts that go with each data log.
 */
public class ADHelper {

	/** A new map of the app's fields (hg_app_id, hg_channel, comfrom, l, area) for the caller to add to. */
	public static Map<String, Object> getAppInfo() {
		Map<String, Object> info = new HashMap<String, Object>();
		HttpParam.setAppInfo(info);
		return info;
	}

	public static Map<String, Object> getDeviceInfo() {
		return HttpParam.getExtraData();
	}
}
