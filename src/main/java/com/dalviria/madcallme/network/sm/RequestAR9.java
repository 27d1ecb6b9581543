/*
 * Request with id "linkSms" that adds a cookie and a locale string. Unlike RequestAR7, it sends
 * the locale under the key "locale".
 */
package com.dalviria.madcallme.network.sm;

import java.util.HashMap;

import org.json.JSONException;

public class RequestAR9 extends RequestSMAbstract {

	public static final String ID = "linkSms";
	protected static final String COOKIE = "cookie";
	protected static final String LOCALE = "locale";

	protected String mCookie;
	protected String mLocale;

	public RequestAR9(String cookie, String locale) {
		super(ID);
		this.mCookie = cookie;
		this.mLocale = locale;
	}

	@Override
	protected HashMap<String, Object> getParameters() throws JSONException {
		// super builds a new map on every call, so repeated calls never share entries.
		HashMap<String, Object> res = super.getParameters();
		res.put(COOKIE, mCookie);
		res.put(LOCALE, mLocale);
		return res;
	}

}
