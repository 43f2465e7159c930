/*
 * Tests the screen that UnionSDK.onWebPay opens on the location service's pay page, calling the
 * page's "pay" bridge as its script would. openWebPay reports the page start itself, and the
 * bridge serves only pages of the location service. A success reply shows a toast and closes the
 * screen. A failure shows the service's message and reloads the pay URL, and an unreadable reply
 * shows a generic failure. Back and isClose both close the screen, and a gb area loads its own
 * page.
 */
package com.hg.i18n.core.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.hg.i18n.core.UnionSDK;
import com.hg.i18n.core.pay.ui.PayActivityContainer;
import com.hg.i18n.core.pay.ui.WebPayFragment;
import com.hg.i18n.core.util.Location;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URLDecoder;
import java.util.TreeMap;

/** The service's web pay page; the test calls the page's bridge (pay) as its script would. */
public class WebPayTest extends PayTest {

	/**
	 * The screen is found by type after onWebPay, and the start of its loaded URL is reported so
	 * the bridge accepts the page.
	 */
	private PayActivityContainer openWebPay(TreeMap<String, Object> user, String productId) {
		UnionSDK.getInstance().onWebPay(game, user, order(productId));
		PayActivityContainer screen = next(PayActivityContainer.class);
		WebView page = view(screen, "hg_third_pay_webview");
		shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
		return screen;
	}

	/**
	 * The WebPayFragment is the object registered as the page's "pay" JavaScript interface.
	 */
	private static WebPayFragment bridge(WebView page) {
		return (WebPayFragment) shadowOf(page).getJavascriptInterface("pay");
	}

	@Test
	public void pagePaysAndCloses() throws Exception {
		TreeMap<String, Object> player = player("wp1@example.com");
		PayActivityContainer screen = openWebPay(player, "gems30");
		WebView page = view(screen, "hg_third_pay_webview");
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith(string("hg_location_service") + "/userapi/payTotalView?"));
		// Decoding the query as UTF-8 lets the token and product id be found as plain text.
		String query = URLDecoder.decode(url.substring(url.indexOf('?') + 1), "UTF-8");
		assertTrue(query, query.contains(player.get("access_token").toString()) && query.contains("gems30"));

		// The still-encoded query is posted unchanged as the form body, carrying the same fields
		// the page would send.
		String paid = post(string("hg_location_service") + "/userapi/payTotalView/pay", url.substring(url.indexOf('?') + 1));
		onBridgeThread(() -> { bridge(page).onCallback(paid); return null; });
		idle();
		// The money "10" is the total_fee that PayTest.order sets.
		assertEquals("10", new JSONObject(paid).getJSONObject("content").getString("money"));
		assertEquals(string("hg_google_pay_pay_success"), toast());
		assertTrue(screen.isFinishing());
	}

	/**
	 * Once a page of another host has started, getUserData returns null and onCallback and isClose
	 * do nothing: no toast, and the screen stays.
	 */
	@Test
	public void pagesOfOtherSitesCannotUseTheBridge() throws Exception {
		PayActivityContainer screen = openWebPay(player("wp6@example.com"), "gems35");
		WebView page = view(screen, "hg_third_pay_webview");
		shadowOf(page).getWebViewClient().onPageStarted(page, "https://elsewhere.example/offer", null);
		assertNull(onBridgeThread(bridge(page)::getUserData));
		onBridgeThread(() -> { bridge(page).onCallback("{\"code\":0}"); bridge(page).isClose(); return null; });
		idle();
		assertNull(toast());
		assertFalse(screen.isFinishing());

		// A later page under /userapi/payTotalView on the service is accepted again, and its user
		// data names the product.
		shadowOf(page).getWebViewClient().onPageStarted(page, string("hg_location_service") + "/userapi/payTotalView/next", null);
		assertTrue(onBridgeThread(bridge(page)::getUserData).contains("gems35"));
	}

	@Test
	public void areaGbGetsItsOwnPage() {
		// The gb area is set before the screen opens, which switches the path to index_gb.
		Location.getInstance().setArea("gb");
		PayActivityContainer screen = openWebPay(player("wp2@example.com"), "gems31");
		String url = shadowOf((WebView) view(screen, "hg_third_pay_webview")).getLastLoadedUrl();
		assertTrue(url, url.startsWith(string("hg_location_service") + "/userapi/payTotalView/index_gb?"));
	}

	@Test
	public void failedPaymentShowsWhyAndLoadsThePageAgain() throws Exception {
		PayActivityContainer screen = openWebPay(player("wp3@example.com"), "gems32");
		WebView page = view(screen, "hg_third_pay_webview");
		String url = shadowOf(page).getLastLoadedUrl();
		// Loading another URL first lets the next check show that the failure reloaded the
		// original pay URL.
		page.loadUrl("http://elsewhere.example/");
		// A nonzero code with a msg puts that msg in the toast, and the screen stays open.
		onBridgeThread(() -> { bridge(page).onCallback("{\"code\":1,\"msg\":\"Card declined\"}"); return null; });
		idle();
		assertEquals("Card declined", toast());
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		assertFalse(screen.isFinishing());

		// A reply that is not JSON falls back to the hg_third_pay_fail toast.
		onBridgeThread(() -> { bridge(page).onCallback("not json"); return null; });
		idle();
		assertEquals(string("hg_third_pay_fail"), toast());
	}

	/**
	 * back and isClose each finish the screen; each case uses a fresh player and product.
	 */
	@Test
	public void pageCanLeave() throws Exception {
		PayActivityContainer screen = openWebPay(player("wp4@example.com"), "gems33");
		WebPayFragment page = bridge(view(screen, "hg_third_pay_webview"));
		onBridgeThread(() -> { page.back(); return null; });
		idle();
		assertTrue(screen.isFinishing());

		PayActivityContainer again = openWebPay(player("wp5@example.com"), "gems34");
		WebPayFragment closing = bridge(view(again, "hg_third_pay_webview"));
		onBridgeThread(() -> { closing.isClose(); return null; });
		idle();
		assertTrue(again.isFinishing());
	}
}
