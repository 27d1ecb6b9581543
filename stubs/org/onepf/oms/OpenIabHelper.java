/*
 * Plain stand-in for the OpenIAB billing library (not served): a store with a small catalogue
 * of products that never takes payment. Every purchase fails as unpaid, unless a test has
 * called OpenIabHelper.setNextPurchasePaid itself.
 */
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import java.util.List;
import java.util.Map;

public class OpenIabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	/** The store's products: sku, title, price, description. */
	private static final String[][] CATALOGUE = {
			{ "com.dalviria.madcallme.tariff1", "1 minute", "$0.99", "1 minute of calls" },
			{ "com.dalviria.madcallme.tariff2", "2 minutes", "$1.79", "2 minutes of calls" },
			{ "com.dalviria.madcallme.tariff5", "5 minutes", "$3.99", "5 minutes of calls" },
			{ "com.dalviria.madcallme.tariff10", "10 minutes", "$6.99", "10 minutes of calls" } };

	private static String nextPaidOrder;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Inventory owned = new Inventory();

	public static class Options {
		public static class Builder {
			public Builder setStoreSearchStrategy(int strategy) {
				return this;
			}

			public Builder setVerifyMode(int mode) {
				return this;
			}

			public Builder addStoreKeys(Map<String, String> keys) {
				return this;
			}

			public Options build() {
				return new Options();
			}
		}
	}

	public OpenIabHelper(Context context, Options options) {
	}

	/** For tests only: the next purchase flow ends paid, as the order with this id. */
	public static void setNextPurchasePaid(String orderId) {
		nextPaidOrder = orderId;
	}

	/**
	 * Always reports success, posted to the main thread, without looking for any store, where the
	 * library can report a failed setup.
	 */
	public void startSetup(final IabHelper.OnIabSetupFinishedListener listener) {
		handler.post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
	}

	public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus,
			final IabHelper.QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		// Ignores querySkuDetails and fills details only from CATALOGUE, with no owned purchases,
		// where the library asks the store for both.
		for (String[] product : CATALOGUE)
			if (moreSkus.contains(product[0]))
				inventory.addSkuDetails(new SkuDetails(product[0], product[1], product[2], product[3]));
		handler.post(() -> listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory));
	}

	public void queryInventoryAsync(boolean querySkuDetails, final IabHelper.QueryInventoryFinishedListener listener) {
		handler.post(() -> listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), owned));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			final IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
		// No store activity starts: the result is posted straight to the listener, with an empty
		// signature, instead of arriving through handleActivityResult as in the library.
		final String orderId = nextPaidOrder;
		nextPaidOrder = null;
		handler.post(() -> {
			if (orderId == null) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid."), null);
				return;
			}
			try {
				Purchase purchase = new Purchase(new org.json.JSONObject().put("orderId", orderId).put("productId", sku)
						.put("developerPayload", extraData).toString(), "");
				owned.addPurchase(purchase);
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} catch (org.json.JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, e.getMessage()), null);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final IabHelper.OnConsumeFinishedListener listener) {
		// Always succeeds, dropping the purchase from owned at once, without any call to a store.
		owned.erasePurchase(purchase.getSku());
		handler.post(() -> listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume.")));
	}

	/** The stand-in starts no store activity, so no result is its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
