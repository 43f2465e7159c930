/*
 * Forwards app lifecycle, account, payment and gameplay events to several third-party tracking
 * SDKs and to an HTTP log endpoint. A single lazily created instance holds per-SDK ids that
 * onOpenApp reads from string resources. The other event methods call an SDK only when its id is
 * non-empty, so onOpenApp must run first or those SDK calls are skipped. Gameplay and session
 * events go through sendLog, which posts the event type, JSON data, a seconds timestamp and an MD5
 * signature. The Google Analytics tracker is created once and cached in mTrackers.
 */
package com.hg.i18n.ad.library;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.performad.trackingcode.android.PerforMadTrackingCode;

import com.adbert.AdbertTrace;
import com.appma.action.AppmaEvent;
import com.appma.action.AppmaInstall;
import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.hg.i18n.ad.library.util.Constants;
import com.hg.i18n.base.library.json.JSONExpand;
import com.hg.i18n.base.library.network.AsyncHttpClientInstance;
import com.inmobi.commons.InMobi;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mobileapptracker.MobileAppTracker;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class AdManager {

	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static AdManager adManager = null;
	private Tracker googleTracker;

	/**
	 * Each id field below stays null until onOpenApp loads it, and a null or empty value disables
	 * that SDK in every later event method.
	 */
	private String appsKeyId;
	private String googleAnalyticsId;
	private String chartboostId;
	private String adbertId;
	private String appmaId;
	private String perforMadCodeId;
	private String inMobiId;
	private String mobileappKeyId;
	private MobileAppTracker mobileAppTracker;
	private String tapjoyId;

	private AdManager() {
	}

	public static AdManager getInstance() {
		if (adManager == null) {
			adManager = new AdManager();
		}
		return adManager;
	}

	public void onInstall(Context c, String referrer) {
		// A TreeMap keeps the keys in alphabetical order when iterated.
		Map<String, Object> data = new TreeMap<String, Object>();
		data.put("package_name", c.getPackageName());
		data.put("device_id", getDeviceUUID(c.getApplicationContext()));
		data.put("system_version", Build.VERSION.RELEASE);
		data.put("device_name", getDeviceName());
		data.put("ip_addr", getHostIP());
		data.put("imei", getImei(c.getApplicationContext()));
		data.put("android_id", getAndroidId(c.getApplicationContext()));
		data.put("referrer", referrer);
		sendLog("install_app", data);
	}

	/**
	 * The server log is sent before any SDK id is loaded, so it does not depend on the resources
	 * below.
	 */
	public void onOpenApp(Activity c, Map data) {
		sendLog("open_app", data);
		appsKeyId = getStringById(c, "appsflyer_key");
		if (!isEmpty(appsKeyId)) {
			// The key and currency resources are read again here rather than reusing appsKeyId.
			AppsFlyerLib.setAppsFlyerKey(getStringById(c, "appsflyer_key"));
			AppsFlyerLib.setCurrencyCode(getStringById(c, "currency_code"));
			AppsFlyerLib.setUseHTTPFalback(true);
			AppsFlyerLib.sendTracking(c.getApplicationContext());
		}

		googleAnalyticsId = getStringById(c, "google_analytics_id");
		if (!isEmpty(googleAnalyticsId)) {
			googleTracker = getTracker(c.getApplicationContext());
			// Turns advertising-id collection off and automatic exception reporting on for the
			// cached tracker.
			googleTracker.enableAdvertisingIdCollection(false);
			googleTracker.enableExceptionReporting(true);
		}

		chartboostId = getStringById(c, "chartboost_id");
		if (!isEmpty(chartboostId)) {
			Chartboost.startWithAppId(c,
					getStringById(c, "chartboost_id"),
					getStringById(c, "chartboost_key"));
			Chartboost.onCreate(c);
		}
		adbertId = getStringById(c, "adbert_id");
		if (!isEmpty(adbertId)) {
			AdbertTrace.send(c, getStringById(c, "adbert_id"),
					getStringById(c, "adbert_key"));
		}

		appmaId = getStringById(c, "appma_id");
		if (!isEmpty(appmaId)) {
			new AppmaInstall(c, appmaId);
		}

		perforMadCodeId = getStringById(c, "perfor_mad_tracking_code_id");
		if (!isEmpty(perforMadCodeId)) {
			PerforMadTrackingCode.setConversionId(perforMadCodeId);
		}

		inMobiId = getStringById(c, "inmobi_id");
		if (!isEmpty(inMobiId)) {
			InMobi.initialize(c, inMobiId);
		}

		mobileappKeyId = getStringById(c, "mobile_app_tracker_id");
		if (!isEmpty(mobileappKeyId)) {
			// mobileAppTracker is assigned only on this branch, and onResume guards its use with
			// the same mobileappKeyId check.
			mobileAppTracker = MobileAppTracker.init(c, mobileappKeyId,
					getStringById(c, "mobile_app_tracker_key"));

		}

		tapjoyId = getStringById(c, "tapjoy_key");
		if (!isEmpty(tapjoyId)) {
			Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
			// The only connect option passed to Tapjoy turns on its logging, and both connect
			// callbacks ignore the result.
			connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
			Tapjoy.connect(c, tapjoyId, connectFlags, new TJConnectListener() {

				@Override
				public void onConnectSuccess() {

				}

				@Override
				public void onConnectFailure() {

				}
			});
		}

	}

	public void onLine(Map data) {
		sendLog("online", data);
	}

	public void onQuitGame(Map data) {
	}

	public void onLogin(Activity c, Map data) {
		sendLog("enter_plat", data);

		// Uses ids stored by onOpenApp, so before that call none of these SDK events fire and only
		// sendLog runs.
		if (!isEmpty(appsKeyId)) {
			AppsFlyerLib.sendTrackingWithEvent(c.getApplicationContext(),
					"login", "");
		}
		if (!isEmpty(googleAnalyticsId)) {
			googleTracker = getTracker(c.getApplicationContext());
			googleTracker.send(new HitBuilders.EventBuilder().setCategory(
					"Login").setAction("User Sign In").build());
		}
		if (!isEmpty(appmaId)) {
			new AppmaEvent(c, appmaId, "Login", "1");
		}
		if (!isEmpty(perforMadCodeId)) {
			PerforMadTrackingCode.onEvent(c, "user", "login");
		}
	}

	public void bindHighGame(Map data) {
	}

	public void bindFacebook(Map data) {
	}

	public void onRegister(Activity c, Map data) {
		// Unlike onLogin, registration sends nothing through sendLog and goes only to the
		// configured SDKs.
		if (!isEmpty(appsKeyId)) {
			AppsFlyerLib.sendTrackingWithEvent(c.getApplicationContext(),
					"registration", "");
		}
		if (!isEmpty(googleAnalyticsId)) {
			googleTracker = getTracker(c.getApplicationContext());
			googleTracker.send(new HitBuilders.EventBuilder().setCategory(
					"Register").setAction("User Register").build());
		}
		if (!isEmpty(appmaId)) {
			new AppmaEvent(c, appmaId, "Register", "1");
		}
		if (!isEmpty(perforMadCodeId)) {
			PerforMadTrackingCode.onEvent(c, "user", "register");
		}
	}

	public void onSendForgetPwdEmail(Map data) {
	}

	public void onPay(Activity c, String amount) {
		if (!isEmpty(appsKeyId)) {
			// AppsFlyer receives the raw amount string, while the other SDKs below get the parsed
			// number.
			AppsFlyerLib.sendTrackingWithEvent(c.getApplicationContext(),
					"purchase", amount);
		}
		// google analytics see onGooglePay

		float famount = 0;
		// If the amount is null or not a number, famount stays 0 and 0 is reported.
		try {
			famount = Float.valueOf(amount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!isEmpty(appmaId)) {
			// Reports the amount divided by 50, e.g. "100" becomes 2.0 and is sent as the string
			// "2.0".
			new AppmaEvent(c, appmaId, "Purchase", famount / 50 + "");
		}
		if (!isEmpty(perforMadCodeId)) {
			PerforMadTrackingCode.onEvent(c, "user", "pay", "user pay",
					famount / 50);
		}
	}

	public void onStart(Activity c) {
		if (!isEmpty(chartboostId)) {
			Chartboost.onStart(c);
		}
	}

	public void onStop(Activity c) {
		if (!isEmpty(chartboostId)) {
			Chartboost.onStop(c);
		}
	}

	public void onPause(Activity c) {
		if (!isEmpty(chartboostId)) {
			Chartboost.onPause(c);
		}
		if (!isEmpty(perforMadCodeId)) {
			PerforMadTrackingCode.onStop(c);
		}
	}

	public void onResume(Activity c) {
		if (!isEmpty(chartboostId)) {
			Chartboost.onResume(c);
		}
		if (!isEmpty(perforMadCodeId)) {
			PerforMadTrackingCode.onStart(c);
		}
		// mobileAppTracker is non-null here only if onOpenApp created it with this same id.
		if (!isEmpty(mobileappKeyId)) {
			mobileAppTracker.setReferralSources(c);
			mobileAppTracker.measureSession();
		}
	}

	/**
	 * Returns Chartboost's answer when it is configured, otherwise true.
	 */
	public boolean onBackPressed() {
		if (!isEmpty(chartboostId))
			return Chartboost.onBackPressed();
		return true;
	}

	public void onGooglePay(Activity c, String sku, String orderId,
			String itemName, String categor,
			double price, long quantity) {
		if (!isEmpty(googleAnalyticsId)) {

			// Revenue is the unit price times quantity, e.g. 1.99 × 3 gives 5.97; tax and shipping
			// are fixed at 0.
			double commodity_num_total_price = price * quantity;
			googleTracker = getTracker(c.getApplicationContext());
			googleTracker
					.send(new HitBuilders.TransactionBuilder()
							.setTransactionId(orderId)
							.setAffiliation("HighGame")
							.setRevenue(commodity_num_total_price).setTax(0.0d)
							.setShipping(0.0d)
							.setCurrencyCode(getStringById(c, "currency_code"))
							.build());

			// The item hit shares orderId with the transaction hit above, which links the two.
			googleTracker.send(new HitBuilders.ItemBuilder()
					.setTransactionId(orderId).setName(itemName)
					.setSku(sku).setCategory(categor)
					.setPrice(price)
					.setQuantity(quantity)
					.setCurrencyCode(getStringById(c, "currency_code"))
					.build());
		}
	}

	public void openPage(Activity c, Map data) {
		if (!isEmpty(googleAnalyticsId)) {
			googleTracker = getTracker(c.getApplicationContext());
			// The screen name is the activity's simple class name, so each Activity subclass is
			// reported as its own screen.
			googleTracker.setScreenName(c.getClass().getSimpleName());
			googleTracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	public void closePage(Activity c, Map data) {
	}

	public void createRole(Map data) {
		sendLog("create_role", data);
	}

	public void onLoginGame(Map data) {
		sendLog("enter_server", data);
	}

	public void onLevelUp(Map data) {
		sendLog("levelup", data);
	}

	public void onIntoActivity(Map data) {
		sendLog("into_activity", data);
	}

	public void onShareMessage(Map data) {
		sendLog("share_message", data);
	}

	public void onInviteMessage(Map data) {
		// The type string is sent exactly as written here, so the receiving side must expect that
		// spelling.
		sendLog("inivte_message", data);
	}

	public void onReceiveGift(Map data) {
		sendLog("receive_gift", data);
	}

	/**
	 * Synchronized so concurrent callers share one tracker instead of each creating one; only
	 * APP_TRACKER is ever stored.
	 */
	public synchronized Tracker getTracker(Context c) {
		if (!mTrackers.containsKey(TrackerName.APP_TRACKER)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(c);
			Tracker t = analytics.newTracker(getStringById(c,
					"google_analytics_id"));
			mTrackers.put(TrackerName.APP_TRACKER, t);
		}
		return mTrackers.get(TrackerName.APP_TRACKER);
	}

	protected void sendLog(String type, Map data) {
		RequestParams params = new RequestParams();
		long currentTime = System.currentTimeMillis();
		// Sends the timestamp in whole seconds, and the same string is used in the signature.
		String time = String.valueOf(currentTime / 1000);
		params.put("type", type);
		params.put("data", JSONExpand.map2JsonString(data));
		// The signature is the MD5 hex of time, type and Constants.key concatenated, e.g. time
		// "12" and type "online" hash "12online" followed by the key; the server can recompute it
		// from the posted time and type.
		params.put("sign", md5Encode(time + type + Constants.key));
		params.put("time", time);
		AsyncHttpClientInstance.post(Constants.DATA_COUNT, params,
				new AsyncHttpResponseHandler());
	}

	protected String md5Encode(String c) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] md5Bytes = md5.digest(c.getBytes());
			StringBuffer hexValue = new StringBuffer();
			for (int i = 0; i < md5Bytes.length; i++) {
				// Masking makes the byte 0..255, and padding values below 16 keeps two hex digits
				// per byte, e.g. 0x0A becomes "0a", for a 32-character result.
				int val = md5Bytes[i] & 0xff;
				if (val < 16)
					hexValue.append("0");
				hexValue.append(Integer.toHexString(val));
			}
			return hexValue.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when MD5 is unavailable, in which case the signature is the empty string.
		return "";
	}

	protected String getStringById(Context context, String stringId) {
		// The named string resource must exist: getIdentifier returns 0 for a missing name, and
		// getString(0) throws Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(stringId,
				"string", context.getPackageName()));
	}

	protected boolean isEmpty(String str) {
		// Treats null and "" alike, which is how an unconfigured SDK id is detected.
		if (str == null || "".equals(str)) {
			return true;
		}
		return false;
	}

	public enum TrackerName {
		/**
		 * Only APP_TRACKER is used by getTracker; the other constants are never stored.
		 */
		APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER, 
	}

	/**
	 * Tracker cache filled lazily by getTracker.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public String getDeviceUUID(Context context) {
		String deviceUniqueID;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			// Concatenating with "" turns a null id into the text "null", so hashCode never sees
			// null.
			String tmDevice = "" + tm.getDeviceId();
			String tmSerial = "" + tm.getSimSerialNumber();
			String androidId = "" + android.provider.Settings.Secure.getString(
					context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			// The high 64 bits come from the Android ID hash, and the low 64 bits combine the
			// device-id hash shifted into the upper half with the SIM serial hash.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					(((long) tmDevice.hashCode() << 32) | tmSerial.hashCode()));
			deviceUniqueID = deviceUuid.toString();
		} else {
			String androidId = "" + android.provider.Settings.Secure.getString(
					context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			// Without a TelephonyManager, the Android ID hash fills both halves of the low bits.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					(((long) androidId.hashCode() << 32) | androidId.hashCode()));
			deviceUniqueID = deviceUuid.toString();
		}
		return deviceUniqueID;
	}

	public String getImei(Context context) {
		String imei = "";
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			// Returns whatever getDeviceId gives, which can be null; the "" default applies only
			// when there is no TelephonyManager.
			imei = tm.getDeviceId();
		}
		return imei;
	}

	public String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public String getHostIP() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Returns the first non-loopback address found on any interface, which may be
					// IPv6; null means none was found or enumeration threw.
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
		} catch (Exception e) {
		}
		return null;
	}

	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the maker, e.g. maker "Acme" with model "Acme X1" gives "Acme X1", and
		// model "X1" gives "Acme X1"; the prefix check is case-sensitive.
		if (model.startsWith(manufacturer)) {
			return model;
		} else {
			return manufacturer + " " + model;
		}
	}
}
