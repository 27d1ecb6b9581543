/*
 * Base for network requests: it holds the id that NetworkModule passes back to listeners, and
 * turns a subclass's parameter map into the JSON body.
 */
package com.dalviria.madcallme.network;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestAbstract {

	protected String mId;

	public RequestAbstract(String id) {
		this.mId = id;
	}

	public String getId() {
		return mId;
	}

	/**
	 * Builds the JSON body of the request from {@link #getParameters()}.
	 * 
	 * @throws JSONException
	 */
	public JSONObject fillRequest() throws JSONException {
		HashMap<String, Object> parameters = getParameters();
		JSONObject requestJSON = new JSONObject();

		// Each map entry becomes one JSON key; map iteration order is not fixed, so key order in
		// the body may vary.
		Iterator<String> keys = parameters.keySet().iterator();

		while (keys.hasNext()) {
			String key = keys.next();
			Object obj = parameters.get(key);
			requestJSON.put(key, obj);
		}

		Log.v("Network", " " + mId);
		Log.v("Network", " " + requestJSON.toString(2));
		return requestJSON;
	}

	protected abstract HashMap<String, Object> getParameters() throws JSONException;
}
