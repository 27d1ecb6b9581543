/*
 * Plain stand-in for the OpenIAB billing library (not served): a store with a small catalogue
 * of products that never takes payment. Every purchase fails as unpaid, unless a test has
 * called OpenIabHelper.setNextPurchase itself.
 */
package org.onepf.oms.appstore.googleUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reports it: its JSON (orderId, productId, developerPayload) and signature. */
public class Purchase {
	private final String originalJson, signature, orderId, sku, developerPayload;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		originalJson = jsonPurchaseInfo;
		this.signature = signature;
		orderId = o.optString("orderId");
		sku = o.optString("productId");
		developerPayload = o.optString("developerPayload");
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
