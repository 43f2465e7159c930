/*
 * Holds Purchase objects keyed by their SKU; lookups go by SKU, and getAllPurchases hands back a
 * fresh list in insertion order.
 */
package com.hg.i18n.core.pay.google.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the player owns and has not consumed yet, by SKU.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	/**
	 * A second purchase with the same SKU replaces the first but keeps the first one's place in
	 * the order.
	 */
	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases.values());
	}
}
