/*
 * Parses a status code and an optional state string from a reply. isSuccessful checks only the
 * code, so the state has to be read separately.
 */
package com.dalviria.madcallme.network.sm;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseAR6 extends ResponseSMAbstract {

	/**
	 * Public constants for comparing with getClientMsisdnState(); the parser itself never checks
	 * the value against them.
	 */
	public static final String CONFIRMED = "confirmed";
	public static final String UNCONFIRMED = "unconfirmed";
	public static final String NO = "no";

	protected static final String STATUS_CODE = "statusCode";
	protected static final String CLIENT_MSISDN_STATE = "clientMsisdnState";

	protected int mStatusCode;
	protected String mClientMsisdnState;

	@Override
	protected void parseResponseData(JSONObject object) throws JSONException {
		if (object.has(STATUS_CODE)) {
			mStatusCode = object.getInt(STATUS_CODE);
		}
		// Like the code, the state is overwritten only when the key is present, so a missing key
		// keeps the last parsed value, or null.
		if (object.has(CLIENT_MSISDN_STATE)) {
			mClientMsisdnState = object.getString(CLIENT_MSISDN_STATE);
		}

	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public boolean isSuccessful() {
		return (mStatusCode == 0);
	}

	public String getClientMsisdnState() {
		return mClientMsisdnState;
	}
}
