/*
 * Plain stand-in for the OpenIAB billing library (not served): a store with a small catalogue
 * of products that never takes payment. Every purchase fails as unpaid, unless a test has
 * called OpenIabHelper.setNextPurchase itself.
 */
package org.onepf.oms.appstore.googleUtils;

public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (" + response + ")";
	}
}
