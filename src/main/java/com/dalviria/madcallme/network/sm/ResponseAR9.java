package com.dalviria.madcallme.network.sm;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseAR9 extends ResponseSMAbstract {

	protected static final String TEXT = "text";

	protected String mText;

	@Override
	protected void parseResponseData(JSONObject object) throws JSONException {
		// mText stays null, or keeps an earlier value, when the reply has no text key.
		if (object.has(TEXT)) {
			mText = object.getString(TEXT);
		}
	}

	public String getText() {
		return mText;
	}

}
