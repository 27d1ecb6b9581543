/*
 * Request with id "balanceTariff" that adds a cookie and a locale string. The locale is sent under
 * the key "language", not "locale".
 */
package com.dalviria.madcallme.network.sm;

import java.util.HashMap;

import org.json.JSONException;

public class RequestAR7 extends RequestSMAbstract {

	public static final String ID = "balanceTariff";
	protected static final String COOKIE = "cookie";
	protected static final String LOCALE = "language";

	protected String mCookie;
	protected String mLocale;

	/**
	 * Both values are stored unchecked and copied into the map on each getParameters call.
	 */
	public RequestAR7(String cookie, String locale) {
		super(ID);
		this.mCookie = cookie;
		this.mLocale = locale;
	}

	@Override
	protected HashMap<String, Object> getParameters() throws JSONException {
		HashMap<String, Object> res = super.getParameters();
		res.put(COOKIE, mCookie);
		res.put(LOCALE, mLocale);
		return res;
	}

}
