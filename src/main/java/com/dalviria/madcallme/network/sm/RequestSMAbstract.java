/*
 * Base for the request classes in this package. getParameters starts a new map with the request id
 * under "request", and each subclass calls super and then adds its own keys. fillRequest is
 * overridden only to hand the call to RequestAbstract.
 */
package com.dalviria.madcallme.network.sm;

import com.dalviria.madcallme.network.RequestAbstract;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSMAbstract extends RequestAbstract {

	public static final String REQUEST = "request";

	public RequestSMAbstract(String id) {
		super(id);
	}

	@Override
	protected HashMap<String, Object> getParameters() throws JSONException {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put(REQUEST, getId());
		return res;
	}

	@Override
	public JSONObject fillRequest() throws JSONException {
		return super.fillRequest();
	}
}
