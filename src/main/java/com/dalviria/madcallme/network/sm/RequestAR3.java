/*
 * Request with id "balance" that adds the cookie string given to the constructor to the base map.
 */
package com.dalviria.madcallme.network.sm;

import java.util.HashMap;

import org.json.JSONException;

public class RequestAR3 extends RequestSMAbstract {

	public static final String ID = "balance";
	protected static final String COOKIE = "cookie";

	protected String mCookie;

	public RequestAR3(String cookie) {
		super(ID);
		this.mCookie = cookie;
	}

	@Override
	protected HashMap<String, Object> getParameters() throws JSONException {
		HashMap<String, Object> res = super.getParameters();
		// The cookie is sent as given, and a null cookie is put into the map as null.
		res.put(COOKIE, mCookie);
		return res;
	}

}
