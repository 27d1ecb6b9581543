/*
 * Base parser: parseResponse reads the optional "request" string and then passes the same object
 * to the subclass's parseResponseData.
 */
package com.dalviria.madcallme.network.sm;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseSMAbstract {

	protected String mRequest;

	protected abstract void parseResponseData(JSONObject object)
			throws JSONException;

	/**
	 * A null object throws NullPointerException at the has call, before any subclass code runs.
	 */
	public void parseResponse(JSONObject object) {
		try {
			if (object.has(RequestSMAbstract.REQUEST)) {
				mRequest = object.getString(RequestSMAbstract.REQUEST);
			}

			parseResponseData(object);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getRequest() {
		return mRequest;
	}

}
