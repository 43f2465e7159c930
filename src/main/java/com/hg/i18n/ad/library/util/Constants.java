package com.hg.i18n.ad.library.util;

public class Constants {

	/** Signing key of the data log: sign = md5(time + type + key). A placeholder, like the account calls' HG_SIGN_KEY_PLACEHOLDER. */
	public static final String key = "HG_DATA_KEY_PLACEHOLDER";

	/**
	 * The data-log endpoint. A setting: it points at the stand-in service on this machine, on the
	 * same port as the string resource hg_location_service.
	 */
	public static final String DATA_COUNT = "http://127.0.0.1:18480/dataapi/count";
}
