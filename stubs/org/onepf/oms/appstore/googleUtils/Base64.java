/*
 * Plain stand-in for the OpenIAB billing library (not served): a store with a small catalogue
 * of products that never takes payment. Every purchase fails as unpaid, unless a test has
 * called OpenIabHelper.setNextPurchase itself.
 */
package org.onepf.oms.appstore.googleUtils;

public class Base64 {
	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return java.util.Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
