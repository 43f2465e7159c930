/*
 * Buys through the pay screen's Play button against an in-process billing binder that the @Before
 * method registers for the Play billing bind intent. PaidPlayBilling records the developer payload
 * of each buy request and keeps owned purchases keyed by token; getPurchases lists them and
 * consumePurchase removes them. A test opens the pay list, waits for the payload, puts a matching
 * purchase in owned, and hands the result to the screen through deliverPurchase, as Play's
 * purchase screen would. It then checks the callback, the service's orders and what stays owned.
 */
package com.hg.i18n.core.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.vending.billing.IInAppBillingService;
import com.hg.i18n.core.pay.ui.PayActivityContainer;
import com.hg.i18n.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Google Play through PayActivityContainer's billing helper, with a paid Play billing service that
 * the test registers on this device (tests only: the stand-in answers that no service exists).
 */
public class GooglePlayTest extends PayTest {
	private final PaidPlayBilling billing = new PaidPlayBilling();

	/** Play's billing service as a paying player's device has it. */
	static class PaidPlayBilling extends IInAppBillingService.Stub {
		/**
		 * Maps purchase token to purchase JSON. It is concurrent, and payload is volatile, since
		 * the binder may be called off the test thread while the test polls it.
		 */
		final Map<String, String> owned = new ConcurrentHashMap<>();
		volatile String payload;

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			// 0 is Play's OK response, so billing always appears supported.
			return 0;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			payload = developerPayload;
			Bundle buy = new Bundle();
			buy.putInt("RESPONSE_CODE", 0);
			// The pending intent only has to exist; the test delivers the purchase result itself.
			buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(
					org.robolectric.RuntimeEnvironment.getApplication(), 0, new Intent("play.BUY"), PendingIntent.FLAG_IMMUTABLE));
			return buy;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle purchases = new Bundle();
			purchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
			ArrayList<String> signatures = new ArrayList<>();
			// One "sig" per owned purchase keeps the signature list the same length as the data
			// list.
			owned.values().forEach(json -> signatures.add("sig"));
			purchases.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return purchases;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			// Consumes by token: 0 when the token was owned, otherwise 8, so a second consume of
			// the same token gets 8.
			return owned.remove(purchaseToken) != null ? 0 : 8;
		}
	}

	@Before
	public void installPlayBilling() {
		// Registers both a resolve entry and a binding for the Play bind intent, so the helper
		// finds the service and receives this binder when it binds.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo service = new ResolveInfo();
		service.serviceInfo = new ServiceInfo();
		service.serviceInfo.packageName = "com.android.vending";
		service.serviceInfo.name = "BillingService";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, service);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "BillingService"), billing);
	}

	/**
	 * Builds purchase JSON as Play returns it, with the order's trade number Base64-encoded in
	 * developerPayload; this matches the payload the SDK sends, as the first test decodes it.
	 */
	private static String purchase(String sku, String token, String orderId) throws Exception {
		return new JSONObject().put("productId", sku).put("purchaseToken", token)
				.put("developerPayload", Base64.getEncoder().encodeToString(orderId.getBytes())).toString();
	}

	/** Play's purchase screen answers the activity that opened it. */
	private void deliverPurchase(PayActivityContainer screen, int resultCode, Intent data) {
		// Calls the screen's onActivityResult by reflection with request code 10000, the code the
		// test takes the helper to use for the buy; idle() then runs the posted work.
		ReflectionHelpers.callInstanceMethod(screen, "onActivityResult", ReflectionHelpers.ClassParameter.from(int.class, 10000),
				ReflectionHelpers.ClassParameter.from(int.class, resultCode), ReflectionHelpers.ClassParameter.from(Intent.class, data));
		idle();
	}

	@Test
	public void googlePlayBuysCreditsAndConsumes() throws Exception {
		Result result = new Result();
		PayActivityContainer screen = openPayList(player("gp1@example.com"), "gems20", result);
		click(screen, "jh_pay_list_button_google");
		await(() -> billing.payload != null);
		StubServer.Order order = order("gems20", false);
		// The payload sent to Play decodes to the service's trade number, which ties the Play
		// purchase to that order.
		assertEquals(order.tradeNo, new String(Base64.getDecoder().decode(billing.payload)));

		String bought = purchase("gems20", "tok-1", order.tradeNo);
		billing.owned.put("tok-1", bought);
		Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", bought)
				.putExtra("INAPP_DATA_SIGNATURE", "sig");
		// After an OK result, the test expects the order credited, the purchase consumed, a
		// success toast, code 32 with money "10" in the callback, and the screen finishing.
		deliverPurchase(screen, Activity.RESULT_OK, data);
		await(result);

		assertEquals(Integer.valueOf(32), result.code);
		assertEquals("10", result.data.getJSONObject("content").getString("money"));
		assertTrue(order.credited);
		assertTrue(billing.owned.isEmpty());
		assertEquals(string("hg_google_pay_pay_success"), toast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void cancelledOrFailedPurchaseCreditsNothing() {
		Result result = new Result();
		PayActivityContainer screen = openPayList(player("gp3@example.com"), "gems22", result);
		click(screen, "jh_pay_list_button_google");
		await(() -> billing.payload != null);
		// A cancel must show no toast. An OK result with no data must show the buy-fail toast. In
		// both cases the callback is never called and no gems22 order is credited.
		deliverPurchase(screen, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		assertEquals(null, toast());

		// Clearing the payload lets the second wait see a fresh buy request.
		billing.payload = null;
		click(screen, "jh_pay_list_button_google");
		await(() -> billing.payload != null);
		deliverPurchase(screen, Activity.RESULT_OK, null);
		assertEquals(string("hg_dialog_pay_google_pay_buy_fail"), toast());
		assertEquals(null, result.code);
		assertTrue(server.orders().stream().noneMatch(o -> o.credited && "gems22".equals(o.orderData.optString("product_id"))));
	}

	@Test
	public void pendingPurchaseIsCreditedAgainOnlyOnce() throws Exception {
		TreeMap<String, Object> player = player("gp2@example.com");
		// Creates the order directly on the service, so the pay screen starts with an owned
		// purchase it never asked for, as after an interrupted earlier buy.
		String form = "user_data=" + java.net.URLEncoder.encode(new JSONObject(player).toString(), "UTF-8")
				+ "&type=1&order_data=" + java.net.URLEncoder.encode(new JSONObject(order("gems21")).toString(), "UTF-8");
		String tradeNo = new JSONObject(post(string("hg_location_service") + "/userapi/payTotal/makeOrder", form))
				.getJSONObject("content").getString("hg_trade_no");
		billing.owned.put("tok-2", purchase("gems21", "tok-2", tradeNo));

		PayActivityContainer screen = openPayList(player, "gems21", new Result());
		List<Message> found = new ArrayList<>();
		// queryInventories reports through the handler; Message.obtain copies each message so its
		// values survive after the original is recycled.
		screen.queryInventories(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				found.add(Message.obtain(msg));
			}
		});
		await(() -> !found.isEmpty());
		// The report has code 64 and one pending purchase. Clicking the Play button then consumes
		// it and credits the existing order with the repay toast.
		assertEquals(64, found.get(0).what);
		assertEquals(1, ((List<?>) found.get(0).obj).size());
		click(screen, "jh_pay_list_button_google");
		await(() -> billing.owned.isEmpty());
		await(() -> string("hg_google_pay_repay_success").equals(toast()));
		assertTrue(server.orders().stream().anyMatch(o -> o.tradeNo.equals(tradeNo) && o.credited));

		screen.onBackPressed();
		idle();

		billing.owned.put("tok-3", purchase("gems21", "tok-3", tradeNo));
		// The service has credited that order already: the purchase is used up, and nothing new was bought.
		Result again = new Result();
		// Clears the earlier repay toast so the next wait needs a new one.
		ShadowToast.reset();
		screen = openPayList(player, "gems21", again);
		click(screen, "jh_pay_list_button_google");
		await(() -> string("hg_google_pay_repay_success").equals(toast()));
		assertTrue(billing.owned.isEmpty());
		// The repeat consume only shows the repay toast: no callback, the screen stays open, and
		// orders for gems21 and "1" stays at one.
		assertEquals(null, again.code);
		assertFalse(screen.isFinishing());
		assertEquals(1, orders("gems21", "1"));
	}
}
