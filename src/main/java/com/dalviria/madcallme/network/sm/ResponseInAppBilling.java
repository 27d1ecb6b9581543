/*
 * Reads a billing transaction reply with lenient opt* getters, so a missing or wrongly typed field
 * never throws. Strings default to empty, the request id to 0, and credits and minutes to
 * Integer.MIN_VALUE.
 */
package com.dalviria.madcallme.network.sm;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseInAppBilling extends ResponseSMAbstract {

	private static final String FIELD_REQUEST = "request";
	private static final String FIELD_REQUEST_ID = "appTransactionID";
	private static final String FIELD_TRANS_STATUS = "transactionStatus";
	private static final String FIELD_CREDITS = "credits";
	private static final String FIELD_MINUTES = "minutes";
	private static final String FIELD_MESSAGE = "message";

	private String mRequest;
	private long mRequestId;
	private String mTransactionStatus;
	private int mCredits;
	private int mMinutes;
	private String mMessage;

	@Override
	protected void parseResponseData(JSONObject object) throws JSONException {
		// A null object skips parsing and leaves every field at its previous value.
		if (object != null) {
			mRequest = object.optString(FIELD_REQUEST);
			mTransactionStatus = object.optString(FIELD_TRANS_STATUS);
			// Integer.MIN_VALUE marks a missing or non-numeric count, so callers can tell it apart
			// from a real 0. Check for it before using getCredits or getMinutes.
			mCredits = object.optInt(FIELD_CREDITS, Integer.MIN_VALUE);
			mMinutes = object.optInt(FIELD_MINUTES, Integer.MIN_VALUE);
			mMessage = object.optString(FIELD_MESSAGE);
			mRequestId = object.optLong(FIELD_REQUEST_ID);
		}
	}

	/**
	 * @return the requestId
	 */
	public long getRequestId() {
		return mRequestId;
	}

	public String getTransactionStatus() {
		return mTransactionStatus;
	}

	public int getCredits() {
		return mCredits;
	}

	public int getMinutes() {
		return mMinutes;
	}

}
