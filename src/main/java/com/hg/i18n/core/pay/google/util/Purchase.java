/*
 * Parses one purchase's JSON once, at construction, and keeps the raw text and the signature
 * unchanged beside the three fields read from it. The getters only return those stored values.
 */
package com.hg.i18n.core.pay.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as Google Play reports it: its JSON and Play's signature of that JSON.
 */
public class Purchase {
	private final String originalJson;
	private final String signature;
	private final String sku;
	private final String token;
	private final String developerPayload;

	public Purchase(String originalJson, String signature) throws JSONException {
		// Parsing comes first, so malformed JSON throws before any field is set; optString gives
		// an empty string, not null, for a missing key.
		JSONObject json = new JSONObject(originalJson);
		this.originalJson = originalJson;
		this.signature = signature;
		this.sku = json.optString("productId");
		this.token = json.optString("purchaseToken");
		this.developerPayload = json.optString("developerPayload");
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
