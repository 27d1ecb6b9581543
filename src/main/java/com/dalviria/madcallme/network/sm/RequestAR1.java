/*
 * Request with id "clientID" that adds a branch entry to the base parameter map built by
 * RequestSMAbstract.
 */
package com.dalviria.madcallme.network.sm;

import java.util.HashMap;

import org.json.JSONException;

public class RequestAR1 extends RequestSMAbstract {

	public static final String ID = "clientID";
	protected static final String BRANCH = "branch";

	protected String mBranch;

	public RequestAR1(String branch) {
		super(ID);
		this.mBranch = branch;
	}

	@Override
	protected HashMap<String, Object> getParameters() throws JSONException {
		// Calling super first keeps the shared "request" entry, and the branch goes in beside it,
		// even when it is null.
		HashMap<String, Object> res = super.getParameters();
		res.put(BRANCH, mBranch);
		return res;
	}
}
