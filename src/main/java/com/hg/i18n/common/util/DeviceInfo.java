package com.hg.i18n.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;

import com.hg.i18n.ad.library.AdManager;

import java.util.Locale;

/**
 * Facts about this device. The ids, name and host address come from AdManager, which reads them
 * the same way for the data log.
 */
public class DeviceInfo {
	private static DeviceInfo instance;
	private final Context context;

	private DeviceInfo(Context context) {
		this.context = context;
	}

	public static synchronized DeviceInfo getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceInfo(context.getApplicationContext());
		}
		return instance;
	}

	public String getDeviceUUID() {
		return AdManager.getInstance().getDeviceUUID(context);
	}

	public String getIMEI() {
		String imei = AdManager.getInstance().getImei(context);
		return imei == null ? "" : imei;
	}

	public String getAndroidId() {
		String androidId = AdManager.getInstance().getAndroidId(context);
		return androidId == null ? "" : androidId;
	}

	public String getDeviceName() {
		return AdManager.getInstance().getDeviceName();
	}

	public String getHostIP() {
		return AdManager.getInstance().getHostIP();
	}

	/** The Wi-Fi IPv4 address as dotted text, "0.0.0.0" when not on Wi-Fi. */
	public String getLocalIpAddress() {
		WifiInfo info = getWifiInfo();
		int ip = info == null ? 0 : info.getIpAddress();
		return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
	}

	public String getMACAddress() {
		WifiInfo info = getWifiInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}

	private WifiInfo getWifiInfo() {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifi == null ? null : wifi.getConnectionInfo();
	}

	/** Screen size in pixels as "width*height". */
	public static String getScreenSize() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}
}
