/*
 * Tests drive the pay list that UnionSDK.onPay opens, against the stub service. An empty access
 * token yields a toast and no screen. A logged-in player gets the open SDK channel buttons and a
 * list of web channels, and a web channel pays through the page's "pay" bridge. A refused or
 * array-shaped channel reply still leaves the Google Play button. Closed or unknown SDK channels
 * hide their buttons without stopping the list from loading. UPay and BluePay each record one
 * order per click and report failure.
 */
package com.hg.i18n.core.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.hg.i18n.common.util.SdkInfo;
import com.hg.i18n.core.UnionSDK;
import com.hg.i18n.core.pay.ui.PayActivityContainer;
import com.hg.i18n.core.pay.ui.WebPayFragment;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

public class PayListTest extends PayTest {

	/**
	 * An empty access token stops onPay before any screen opens, so the toast is the only visible
	 * effect.
	 */
	@Test
	public void noTokenNoPayScreen() {
		TreeMap<String, Object> user = new TreeMap<>();
		user.put("access_token", "");
		UnionSDK.getInstance().onPay(game, user, order("gems10"), new Result());
		assertEquals(string("hg_pay_no_have_token"), toast());
		// No started activity proves the pay screen was never launched.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * openPayList returns only after the loading dialog has closed, so every channel has answered
	 * before the checks below.
	 */
	@Test
	public void payListShowsTheOpenChannelsAndAWebChannelPays() throws Exception {
		PayActivityContainer screen = openPayList(player("pay1@example.com"), "gems10", new Result());
		// The alert is kept so its positive button can be pressed once the channel buttons have
		// been checked.
		AlertDialog noGoogle = awaitAlert();
		assertEquals(string("hg_dialog_pay_no_support_text"), shadowOf(noGoogle).getMessage().toString());
		// The test polls for the BluePay button rather than asserting it once; the UPay and Google
		// buttons are then checked directly.
		await(() -> view(screen, "hg_pay_list_button_bluepay").getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, view(screen, "hg_pay_list_button_upay").getVisibility());
		assertEquals(View.VISIBLE, view(screen, "jh_pay_list_button_google").getVisibility());
		ListView webChannels = view(screen, "hg_pay_list_list_view");
		// The stub service lists two web channels, and both become rows of this adapter.
		assertEquals(2, webChannels.getAdapter().getCount());

		// Confirming the dialog leaves the Google button visible but disabled.
		noGoogle.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(view(screen, "jh_pay_list_button_google").isEnabled());

		// Clicking row 0 opens the first web channel, whose URL carries only channel=MyCard and no
		// user.
		webChannels.performItemClick(webChannels.getAdapter().getView(0, null, webChannels), 0, 0);
		idle();
		WebView page = view(screen, "hg_third_pay_webview");
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals(string("hg_location_service") + "/userapi/payTotalView?channel=MyCard", url);
		// The bridge answers only for a page it has seen start on the location service, so the
		// test reports the start of the loaded URL itself.
		shadowOf(page).getWebViewClient().onPageStarted(page, url, null);

		// The channel's page has no user in its query: its script asks the bridge, then pays.
		String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html, html.contains("pay.getUserData()"));
		WebPayFragment bridge = (WebPayFragment) shadowOf(page).getJavascriptInterface("pay");
		// getUserData returns JSON whose user_data and order_data strings are what the page's
		// script would send on.
		JSONObject data = new JSONObject(onBridgeThread(bridge::getUserData));
		// Both fields are URL-encoded into a form body and posted to the /pay endpoint, whose
		// reply is the service's JSON result.
		String paid = post(string("hg_location_service") + "/userapi/payTotalView/pay", "user_data="
				+ URLEncoder.encode(data.getString("user_data"), "UTF-8") + "&order_data=" + URLEncoder.encode(data.getString("order_data"), "UTF-8"));
		// Handing the reply to onCallback stands for the script's last step; a success ends in the
		// toast, a finishing screen and a credited order.
		onBridgeThread(() -> { bridge.onCallback(paid); return null; });
		idle();
		assertEquals(string("hg_google_pay_pay_success"), toast());
		assertTrue(screen.isFinishing());
		assertNotNull(order("gems10", true));
	}

	/**
	 * A token the service does not accept as a login gets its channel request refused, yet the
	 * screen still opens and raises its alert.
	 */
	@Test
	public void refusedChannelRequestLeavesGooglePlayAlone() throws Exception {
		TreeMap<String, Object> stranger = new TreeMap<>();
		// The token is neither empty nor a login, so onPay gets past the empty-token check.
		stranger.put("access_token", "not-a-login");
		UnionSDK.getInstance().onPay(game, stranger, order("gems11"), new Result());
		PayActivityContainer screen = next(PayActivityContainer.class);
		awaitAlert();
		assertEquals(View.VISIBLE, view(screen, "jh_pay_list_button_google").getVisibility());
		assertEquals(View.GONE, view(screen, "hg_pay_list_button_upay").getVisibility());
		assertEquals(View.GONE, view(screen, "hg_pay_list_button_bluepay").getVisibility());

		// A service that answers the channel request with a JSON array gets the same fallback.
		HttpServer arrays = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		arrays.createContext("/", exchange -> {
			// The declared length of 2 matches the two bytes written.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("[]".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		arrays.start();
		// Pointing SdkInfo's locationService at the local server sends the next channel request
		// there; the finally block restores it.
		ReflectionHelpers.setField(SdkInfo.getInstance(), "locationService", "http://127.0.0.1:" + arrays.getAddress().getPort());
		try {
			// Recorded alerts are cleared so awaitAlert waits for the new screen's alert, not the
			// old one.
			screen.finish();
			ShadowAlertDialog.reset();
			UnionSDK.getInstance().onPay(game, player("pay5@example.com"), order("gems15"), new Result());
			PayActivityContainer fallback = next(PayActivityContainer.class);
			awaitAlert();
			assertEquals(View.VISIBLE, view(fallback, "jh_pay_list_button_google").getVisibility());
		} finally {
			// The server field is restored even if an assertion fails, so later tests reach the
			// stub service again.
			arrays.stop(0);
			ReflectionHelpers.setField(SdkInfo.getInstance(), "locationService", string("hg_location_service"));
		}
	}

	/**
	 * The stub server's channel array is changed in place: entry 1 gets status 0 and entry 2 a
	 * name the list does not know.
	 */
	@Test
	public void closedOrUnknownSdkChannelsStillLetTheListFinishLoading() throws Exception {
		JSONArray channels = ReflectionHelpers.getField(server, "channels");
		channels.getJSONObject(1).put("status", 0);
		channels.getJSONObject(2).put("name", "OTHER SDK");
		// Reaching the assertions at all shows the loading dialog closed despite the two changed
		// channels.
		try {
			PayActivityContainer screen = openPayList(player("pay4@example.com"), "gems14", new Result());
			assertEquals(View.GONE, view(screen, "hg_pay_list_button_upay").getVisibility());
			assertEquals(View.GONE, view(screen, "hg_pay_list_button_bluepay").getVisibility());
		} finally {
			channels.getJSONObject(1).put("status", 1);
			channels.getJSONObject(2).put("name", "BLUEPAY");
		}
	}

	/**
	 * One click on UPay records one order for gems12 and ends in the UPay failure toast.
	 */
	@Test
	public void upayOrdersAndTellsItWasNotPaid() {
		PayActivityContainer screen = openPayList(player("pay2@example.com"), "gems12", new Result());
		await(() -> view(screen, "hg_pay_list_button_upay").getVisibility() == View.VISIBLE);
		click(screen, "hg_pay_list_button_upay");
		await(() -> string("hg_upay_pay_fail").equals(toast()));
		assertEquals(1, orders("gems12", "4"));
	}

	/**
	 * Each of the six BluePay ways records its own order, so the count grows by one per click.
	 */
	@Test
	public void bluePayOrdersForEachWayAndTellsItWasNotPaid() {
		PayActivityContainer screen = openPayList(player("pay3@example.com"), "gems13", new Result());
		await(() -> view(screen, "hg_pay_list_button_bluepay").getVisibility() == View.VISIBLE);
		click(screen, "hg_pay_list_button_bluepay");
		String[] ways = {"hg_bluepay_sms", "hg_bluepay_crad_12call", "hg_bluepay_crad_truemoney",
				"hg_bluepay_crad_viettel", "hg_bluepay_crad_vinafone", "hg_bluepay_crad_mobifone"};
		for (int i = 0; i < ways.length; i++) {
			// The toast is cleared first so await sees this click's failure, not the one left by
			// the previous way.
			ShadowToast.reset();
			click(screen, ways[i]);
			await(() -> string("hg_bluepay_fail").equals(toast()));
			// After the way at index i, i + 1 orders exist; after the third way, for example, the
			// count is 3.
			assertEquals(i + 1, orders("gems13", "5"));
		}

		// Pay type 35 opens BluePay on its own.
		screen.finish();
		// A new player and product keep this call apart from the gems13 orders; the new screen
		// must hold the hg_bluepay_sms way without any click on the list.
		PayManager.getInstance().invokePay(game, 35, player("pay6@example.com"), order("gems16"), new Result());
		assertNotNull(view(next(PayActivityContainer.class), "hg_bluepay_sms"));
	}
}
