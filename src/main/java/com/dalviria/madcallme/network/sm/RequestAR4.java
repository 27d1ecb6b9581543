/*
 * Builds a "performCall" request that carries a cookie, a schema, an abonent number and a preset
 * value on top of the base map. The constructor rewrites the number once, so getParameters only
 * copies the stored fields.
 */
package com.dalviria.madcallme.network.sm;

import java.util.HashMap;

import org.json.JSONException;

public class RequestAR4 extends RequestSMAbstract {

	public static final String ID = "performCall";

	/**
	 * Public schema values for callers; the constructor stores whatever schema string it gets and
	 * does not check it against these.
	 */
	public static final String SCHEMA_CALLBACK = "callback";
	public static final String SCHEMA_DIRECT = "directPaidCall";

	protected static final String COOKIE = "cookie";
	protected static final String SCHEMA = "schema";
	protected static final String ABONENT = "abonent";
	protected static final String PRESENT = "preset";

	protected String mCookie;
	protected String mSchema;
	protected String mAbonent;
	protected String mPresent;

	public RequestAR4(String cookie, String schema, String abonent,
			String present) {
		super(ID);
		this.mCookie = cookie;
		this.mSchema = schema;
		// Replace the leading digit with the +7 country prefix
		if (abonent.startsWith("+7")) {
			this.mAbonent = abonent;
		} else {
			this.mAbonent = "+7" + abonent.substring(1);
		}
		this.mPresent = present;
	}

	@Override
	protected HashMap<String, Object> getParameters() throws JSONException {
		HashMap<String, Object> res = super.getParameters();
		res.put(COOKIE, mCookie);
		res.put(SCHEMA, mSchema);
		res.put(ABONENT, mAbonent);
		res.put(PRESENT, mPresent);
		return res;
	}

}
