/*
 * Reads an optional "cookie" string from a reply; getCookie returns null until a reply holding
 * that key has been parsed.
 */
package com.dalviria.madcallme.network.sm;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseAR1 extends ResponseSMAbstract {

	protected static final String COOKIE = "cookie";

	protected String mCookie;

	@Override
	protected void parseResponseData(JSONObject object) throws JSONException {
		if (object.has(COOKIE)) {
			mCookie = object.getString(COOKIE);
		}
	}

	public String getCookie() {
		return mCookie;
	}
}
