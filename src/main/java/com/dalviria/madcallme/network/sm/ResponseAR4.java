/*
 * Reads the integer "statusCode" of a reply and treats zero as success.
 */
package com.dalviria.madcallme.network.sm;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseAR4 extends ResponseSMAbstract {

	protected static final String STATUS_CODE = "statusCode";

	protected int mStatusCode;

	@Override
	protected void parseResponseData(JSONObject object) throws JSONException {
		if (object.has(STATUS_CODE)) {
			mStatusCode = object.getInt(STATUS_CODE);
		}

	}

	public int getStatusCode() {
		return mStatusCode;
	}

	/**
	 * A reply without statusCode leaves the field at 0, so it also counts as successful.
	 */
	public boolean isSuccessful() {
		return (mStatusCode == 0);
	}

}
