/*
 * Turns a raw server reply string into a Response, keeping the raw text and reading an optional
 * numeric statusCode from its JSON; a null reply is marked as a connection problem.
 */
package com.gallanex.monetizaiton.openiab.data;

import com.gallanex.monetizaiton.openiab.async.Response;
import com.gallanex.monetizaiton.openiab.async.ResponseMessageType;

import org.json.JSONObject;

public class ObjectFactory {

	public static Response getDefaultInfo(String response) {
		Response resp = new Response();
		resp.responseBody = response;
 
		if (response == null) {
			resp.errorType = ResponseMessageType.CHECK_INTERNET_CONNECTION;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("statusCode")) {
					resp.responseCode = jsonObject.getInt("statusCode");
					// Only statusCode 0 sets status; any other code, a missing key, or text that
					// is not JSON leaves it as Response created it.
					if (resp.responseCode == 0)
						resp.status = true;
				}
			} catch (Exception ex) {
			}
		}

		return resp;
	}

}
