package com.hg.i18n.core.pay.product.google;

import android.os.Handler;

import com.hg.i18n.core.pay.google.util.Purchase;

/**
 * Google Play billing as the pay list uses it. Each result arrives as a message on the handler:
 * setup 40/41, purchase 53/54/55, inventory 48/49 and 64/65, consume 56/57.
 */
public interface IGooglePay {
	void initGooglePay(Handler handler);

	void buyIntent(Handler handler, String sku, String payload);

	void queryInventory(Handler handler, String sku);

	void queryInventories(Handler handler);

	void consumeInventory(Handler handler, Purchase purchase);

	void onDispose();
}
