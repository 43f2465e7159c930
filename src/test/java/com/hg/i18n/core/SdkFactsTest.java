/*
 * Checks the app and device facts SDKManager reports against resources, Build values and values
 * the test plants in Robolectric's shadows. Fixed values are compared exactly. Generated or
 * environment-dependent ones (device id, MAC, local IP) are checked only by shape with a regex,
 * with the actual value given as the failure message.
 */
package com.hg.i18n.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.junit.Test;

/** What SDKManager tells the game and the service about the app and this device. */
public class SdkFactsTest extends SdkTest {

	@Test
	public void settingsAndDeviceFacts() {
		// Planting the Android id and the telephony device id before asking lets those getters be
		// compared with known strings.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		SDKManager sdk = SDKManager.getInstance();
		assertEquals(string("hg_app_id"), sdk.getAppId());
		assertEquals(string("hg_app_key"), sdk.getAppKey());
		assertEquals(string("hg_app_name"), sdk.getAppName());
		assertEquals(string("hg_area"), sdk.getArea());

		assertTrue(sdk.getDeviceId(), sdk.getDeviceId().matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
		assertEquals("a1b2c3d4", sdk.getAndroidId());
		assertEquals("356938035643809", sdk.getIMEI());
		assertTrue(sdk.getMACAddress(), sdk.getMACAddress().matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
		// The expected name is the model alone when it already begins with the manufacturer, else
		// "manufacturer model".
		assertEquals(Build.MODEL.startsWith(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL, sdk.getDeviceName());
		assertTrue(sdk.getLocalIpAddress(), sdk.getLocalIpAddress().matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
		assertEquals(Build.VERSION.RELEASE, sdk.getAndroidVersion());
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), sdk.getAndroidSDKLevel());
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		assertEquals(dm.widthPixels + "*" + dm.heightPixels, sdk.getScreenSize());
		assertEquals(app.getPackageName(), sdk.getApkPackageName());
		assertEquals("1.0.1", sdk.getApkVersion());
		// The advertising id is polled rather than asserted once, so a value that settles later
		// still passes; it is expected to end up empty.
		await(() -> sdk.getAdvertisingId().isEmpty());
	}
}
