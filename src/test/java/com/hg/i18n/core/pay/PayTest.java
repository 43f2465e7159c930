package com.hg.i18n.core.pay;

import android.app.Fragment;
import android.app.ProgressDialog;

import com.hg.i18n.core.SdkTest;
import com.hg.i18n.core.UnionSDK;
import com.hg.i18n.core.pay.ui.PayActivityContainer;
import com.hg.i18n.stubserver.StubServer;

import org.robolectric.util.ReflectionHelpers;

import java.util.TreeMap;

/** The pay screens as a game opens them: UnionSDK.onPay and onWebPay. */
public abstract class PayTest extends SdkTest {

	/** A player logged in on the service: the access token is the authorize code of its login. */
	protected TreeMap<String, Object> player(String email) {
		TreeMap<String, Object> user = new TreeMap<>();
		user.put("access_token", server.signUp(email, "x"));
		user.put("app_role_id", "role-1");
		return user;
	}

	protected static TreeMap<String, Object> order(String productId) {
		TreeMap<String, Object> order = new TreeMap<>();
		order.put("product_id", productId);
		order.put("product", "Gems");
		order.put("total_fee", "10");
		return order;
	}

	/** Opens the pay list and waits until its loading dialog closes, once every channel answered. */
	protected PayActivityContainer openPayList(TreeMap<String, Object> user, String productId, Result result) {
		UnionSDK.getInstance().onPay(game, user, order(productId), result);
		PayActivityContainer screen = next(PayActivityContainer.class);
		Fragment list = screen.getFragmentManager().findFragmentById(app.getResources().getIdentifier("jh_container_layout_main_frame", "id", app.getPackageName()));
		await(() -> !ReflectionHelpers.<ProgressDialog>getField(list, "progressDialog").isShowing());
		return screen;
	}

	/** The orders the service made for a product. */
	protected static long orders(String productId, String type) {
		return server.orders().stream().filter(o -> productId.equals(o.orderData.optString("product_id")) && type.equals(o.type)).count();
	}

	protected static StubServer.Order order(String productId, boolean credited) {
		return server.orders().stream().filter(o -> productId.equals(o.orderData.optString("product_id")) && o.credited == credited)
				.findFirst().orElse(null);
	}
}
