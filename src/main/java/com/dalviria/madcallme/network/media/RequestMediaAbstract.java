/*
 * Supplies the two request parameters every media call shares: the method name and the protocol
 * version.
 */
package com.dalviria.madcallme.network.media;

import com.dalviria.madcallme.network.RequestAbstract;

import java.util.HashMap;

import org.json.JSONException;

public class RequestMediaAbstract extends RequestAbstract
{
	public static final String VERSION = "version";
	public static final String METHOD = "method";

	protected int mVersion;
	
	public RequestMediaAbstract(String method, int version)
	{
		super(method);
		
		mVersion = version;
	}
	
	@Override
	protected HashMap<String, Object> getParameters() throws JSONException
	{
		HashMap<String, Object> result = new HashMap<String, Object>();
		
		// The version is sent as a string, so version 2 becomes "2".
		result.put(VERSION, String.valueOf(mVersion));
		// The method value is whatever getId() of the base request returns.
		result.put(METHOD, getId());
		
		return result;
	}
}
