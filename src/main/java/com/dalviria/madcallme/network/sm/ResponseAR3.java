/*
 * Parses a balance reply into a BalanceModel that is created new on every parse, so values from an
 * earlier reply never carry over.
 */
package com.dalviria.madcallme.network.sm;

import com.dalviria.madcallme.network.model.BalanceModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseAR3 extends ResponseSMAbstract {

	private static final String MINUTE_PRICE = "minutePrice";
	private static final String CREDITS = "credits";
	private static final String MINUTES = "minutes";

	private BalanceModel mModel;



	@Override
	protected void parseResponseData(JSONObject object) throws JSONException {
		mModel = new BalanceModel();

		// Each key is optional and keeps its zero default when it is missing. getInt throws
		// JSONException for a non-numeric value; parseResponse catches it, and the fields after it
		// stay at zero.
		if (object.has(MINUTE_PRICE)) {
			mModel.minutePrice = object.getInt(MINUTE_PRICE);
		}

		if (object.has(CREDITS)) {
			mModel.credits = object.getInt(CREDITS);
		}

		if (object.has(MINUTES)) {
			mModel.minutes = object.getInt(MINUTES);
		}
	}

	/**
	 * Null until parseResponse has run.
	 */
	public BalanceModel getModel() {
		return mModel;
	}
}
