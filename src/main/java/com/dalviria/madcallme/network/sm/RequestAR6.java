/*
 * Request with id "clientMsisdnConfirm" that adds a cookie and a code string, both sent as given.
 */
package com.dalviria.madcallme.network.sm;

import java.util.HashMap;

import org.json.JSONException;

public class RequestAR6 extends RequestSMAbstract {

	public static final String ID = "clientMsisdnConfirm";
	protected static final String COOKIE = "cookie";
	protected static final String CODE = "code";

	protected String mCookie;
	protected String mCode;

	public RequestAR6(String cookie, String code) {
		super(ID);
		this.mCookie = cookie;
		// Neither value is checked, so a null code is stored and later put into the map as null.
		this.mCode = code;
	}

	@Override
	protected HashMap<String, Object> getParameters() throws JSONException {
		HashMap<String, Object> res = super.getParameters();
		res.put(COOKIE, mCookie);
		res.put(CODE, mCode);
		return res;
	}

}
