/*
 * Plain stand-in for the OpenIAB billing library (not served): a store with a small catalogue
 * of products that never takes payment. Every purchase fails as unpaid, unless a test has
 * called OpenIabHelper.setNextPurchase itself.
 */
package org.onepf.oms.appstore.googleUtils;

public class SkuDetails {
	private final String sku, title, price, description;

	public SkuDetails(String sku, String title, String price, String description) {
		this.sku = sku;
		this.title = title;
		this.price = price;
		this.description = description;
	}

	public String getSku() {
		return sku;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getDescription() {
		return description;
	}
}
