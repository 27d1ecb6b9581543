/*
 * Reads the reply to a share request. A post counts as successful only when the reply reports no
 * error and names the share_link method.
 */
package com.dalviria.madcallme.network.media;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponsePost extends ResponseMediaAbstract
{
	protected boolean mIsSuccessful = false;
	
	public ResponsePost()
	{
		
	}

	@Override
	public void parseSuccessfulResponse(JSONObject object) throws JSONException
	{
		// It compares against RequestPost.ID, whose value is "share_link".
		if (getMethod().compareTo(RequestPost.ID) == 0)
		{
			mIsSuccessful = true;
		}
	}

	public boolean isSuccessful()
	{
		return mIsSuccessful;
	}
}
