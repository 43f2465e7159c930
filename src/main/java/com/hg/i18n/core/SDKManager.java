/*
 * Holds the SDK's process-wide state in static fields and fills it in one `init` call. That call
 * stores the context and loads app configuration into `SdkInfo`. It then takes a `DeviceInfo`
 * instance, copies location and area into `Location`, and starts a background fetch of the
 * advertising ID. The getters that follow only read that state. Device getters return "" while
 * `deviceInfo` is unset, but the app getters dereference `sdkInfo` directly, so they need `init`
 * to have run first.
 */
package com.hg.i18n.core;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.hg.i18n.common.util.AndroidOSInfo;
import com.hg.i18n.common.util.ApkInfo;
import com.hg.i18n.common.util.DeviceInfo;
import com.hg.i18n.common.util.Log;
import com.hg.i18n.common.util.SdkInfo;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.iapi.ISDKManager;
import com.hg.i18n.core.util.Location;

/**
 * SDK管理类
 *
 */
public class SDKManager implements ISDKManager {
	private static String TAG = "SDKManager";

	/**
	 * Created eagerly, and every field is static, so all callers share one copy of the state
	 * regardless of which reference they hold.
	 */
	private static SDKManager ourInstance = new SDKManager();
	/**
	 * Besides being read by the ad-ID thread and the APK getters, a non-null value here marks the
	 * SDK as already initialized.
	 */
	private static Context context;
	private static SdkInfo sdkInfo;
	private static DeviceInfo deviceInfo;
	private static final String SDK_VERSION = "1.0.1";
	/**
	 * Written by the background thread. It stays null until the fetch finishes and becomes "" if
	 * the fetch throws.
	 */
	private static String advertisingId = null;

	public static SDKManager getInstance() {
		return ourInstance;
	}

	private SDKManager() {

	}

	/**
	 * Only the first call does any work; later calls just log. Both paths report 64 with null
	 * data, so a caller cannot tell a first init from a repeated one.
	 */
	public void init(Context context, ICallback callback) {
		if(SDKManager.context == null){
			Log.i("union sdk init");
			Log.i("version: " + SDK_VERSION);

			SDKManager.context = context;

			// `initSdk` must run before `sdkInfo` is read on the next line, because the location
			// and area pushed into `Location` come from it.
			SdkInfo.getInstance().initSdk(context.getApplicationContext());//get app info
			sdkInfo = SdkInfo.getInstance();
			deviceInfo = DeviceInfo.getInstance(context.getApplicationContext());

			Location.getInstance().setLocation(sdkInfo.getLocation());
			Location.getInstance().setArea(sdkInfo.getArea());

			// Started only after the static context is assigned, because the thread reads that
			// field.
			getAdvertisingIdThread();

			// The callback fires without waiting for the thread, so `getAdvertisingId` may still
			// return "" right after `init` reports back.
			if(callback != null){
				callback.onFinished(64, null);
			}
		}else{
			Log.d("SDKManager init 不重复初始化");

			if(callback != null){
				callback.onFinished(64, null);
			}
		}

	}

	/**
	 * `sdkInfo` is assigned only inside `init`, so these app-info getters have no fallback before
	 * it.
	 */
	public String getAppId() {
		return sdkInfo.getAppId();
	}

	public String getAppKey() {
		return sdkInfo.getAppKey();
	}


	public String getAppName() {
		return sdkInfo.getAppName();
	}

	public String getArea() {
		return sdkInfo.getArea();
	}

	public String getDeviceId() {
		return deviceInfo == null ? "" : deviceInfo.getDeviceUUID();
	}

	public String getIMEI() {
		return deviceInfo == null ? "" : deviceInfo.getIMEI();
	}

	public String getAndroidId(){
		return deviceInfo == null ? "" : deviceInfo.getAndroidId();
	}

	/**
	 * Returns "" both while the fetch is pending and after it failed; the two states look the same
	 * to callers.
	 */
	public String getAdvertisingId(){
		return (advertisingId != null) ? advertisingId : "";
	}

	/**
	 * Each call starts a new thread whose result overwrites `advertisingId`; the last thread to
	 * finish wins.
	 */
	public void getAdvertisingIdThread(){
		new Thread(){
			@Override
			public void run() {
				try {
					// 在后台线程获取Google广告ID，保存到advertisingId中
					AdvertisingIdClient.Info  adInfo =  AdvertisingIdClient.getAdvertisingIdInfo(context);
					advertisingId = adInfo.getId();
				} catch (Exception e) {
					e.printStackTrace();
					advertisingId = "";

				}
			}
		}.start();
	}

	public String getApkPackageName() {
		return ApkInfo.getApkPackageName(context);
	}

	public String getApkVersion() {
		return ApkInfo.getApkVersion(context);
	}

	public String getDeviceName() {
		return  deviceInfo == null ? "" : deviceInfo.getDeviceName();
	}

	public String getLocalIpAddress() {
		return deviceInfo == null ? "" : deviceInfo.getLocalIpAddress();
	}

	public String getMACAddress() {
		return  deviceInfo == null ? "" : deviceInfo.getMACAddress();
	}

	public String getHostIP() {
		String hostIp = deviceInfo.getHostIP();
		return hostIp == null ? "" : hostIp;
	}

	public String getAndroidVersion() {
		return AndroidOSInfo.getAndroidVersion();
	}

	public String getAndroidSDKLevel() {
		// The int API level is turned into a String by concatenation, e.g. 28 becomes "28".
		return AndroidOSInfo.getAndroidSDKInt() + "";
	}

	public String getSdkVersion() {
		return SDK_VERSION;
	}

	public static boolean isDebugEnable(Context context){
		return SdkInfo.isDebugEnable(context);
	}

	public String getScreenSize(){
		// The null check is on the instance, but the size comes from a static `DeviceInfo` method.
		return deviceInfo == null ? "" : DeviceInfo.getScreenSize();
	}
}
