/*
 * Plain stand-in for the OpenIAB billing library (not served): a store with a small catalogue
 * of products that never takes payment. Every purchase fails as unpaid, unless a test has
 * called OpenIabHelper.setNextPurchase itself.
 */
package org.onepf.oms.appstore.googleUtils;

public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
