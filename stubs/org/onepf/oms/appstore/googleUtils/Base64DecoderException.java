/*
 * Plain stand-in for the OpenIAB billing library (not served): a store with a small catalogue
 * of products that never takes payment. Every purchase fails as unpaid, unless a test has
 * called OpenIabHelper.setNextPurchase itself.
 */
package org.onepf.oms.appstore.googleUtils;

public class Base64DecoderException extends Exception {
	public Base64DecoderException(String message) {
		super(message);
	}
}
