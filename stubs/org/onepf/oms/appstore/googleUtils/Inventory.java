/*
 * Plain stand-in for the OpenIAB billing library (not served): a store with a small catalogue
 * of products that never takes payment. Every purchase fails as unpaid, unless a test has
 * called OpenIabHelper.setNextPurchase itself.
 */
package org.onepf.oms.appstore.googleUtils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	public Map<String, SkuDetails> getSkuMap() {
		return skuMap;
	}

	public Map<String, Purchase> getPurchaseMap() {
		return purchaseMap;
	}

	public void addSkuDetails(SkuDetails details) {
		skuMap.put(details.getSku(), details);
	}

	public void addPurchase(Purchase purchase) {
		purchaseMap.put(purchase.getSku(), purchase);
	}

	public void erasePurchase(String sku) {
		purchaseMap.remove(sku);
	}
}
