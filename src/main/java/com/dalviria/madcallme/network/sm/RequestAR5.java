/*
 * Request with id "clientMsisdn" that sends a cookie and an msisdn string whose first character is
 * rewritten to "+7".
 */
package com.dalviria.madcallme.network.sm;

import java.util.HashMap;

import org.json.JSONException;

public class RequestAR5 extends RequestSMAbstract {

	public static final String ID = "clientMsisdn";
	protected static final String COOKIE = "cookie";
	protected static final String MSISDN = "msisdn";

	protected String mCookie;
	protected String mMsisdn;

	public RequestAR5(String cookie, String msisdn) {
		super(ID);
		this.mCookie = cookie;
		// Replace the leading digit with the +7 country prefix
		if (msisdn.startsWith("+7")) {
			this.mMsisdn = msisdn;
		} else {
			this.mMsisdn = "+7" + msisdn.substring(1);
		}
	}

	@Override
	protected HashMap<String, Object> getParameters() throws JSONException {
		HashMap<String, Object> res = super.getParameters();
		res.put(COOKIE, mCookie);
		res.put(MSISDN, mMsisdn);
		return res;
	}

}
