package com.dalviria.madcallme.network.sm;

import java.util.HashMap;

import org.json.JSONException;

/** Sends a store purchase to the SM server to be credited. */
public class RequestInAppBilling extends RequestSMAbstract {

	public static final String ID = "payment";
	protected static final String COOKIE = "cookie";
	protected static final String SIGNED_DATA = "signedData";
	protected static final String SIGNATURE = "signature";
	protected static final String RECEIPT = "purchaseReceipt";

	protected String mCookie;
	protected String mSignedData;
	protected String mSignature;
	protected String mReceipt;

	public RequestInAppBilling(String cookie, String signedData, String signature, String purchaseReceipt) {
		super(ID);
		mCookie = cookie;
		mSignedData = signedData;
		mSignature = signature;
		mReceipt = purchaseReceipt;
	}

	@Override
	protected HashMap<String, Object> getParameters() throws JSONException {
		HashMap<String, Object> res = super.getParameters();
		res.put(COOKIE, mCookie);
		res.put(SIGNED_DATA, mSignedData);
		res.put(SIGNATURE, mSignature);
		res.put(RECEIPT, mReceipt);
		return res;
	}
}
