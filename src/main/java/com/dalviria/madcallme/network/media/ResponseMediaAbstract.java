package com.dalviria.madcallme.network.media;

import com.dalviria.madcallme.network.NetworkModule;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseMediaAbstract
{
	protected int mError;
	protected String mMethod;
	protected String mErrorMessage;
	
	public ResponseMediaAbstract()
	{

	}
	
	/**
	 * A non-zero "result" goes to parseErrorResponse. If "result" is missing, mError stays 0 and
	 * the response is treated as a success. JSON errors are printed and set the error to
	 * ERROR_CODE_NO_CODE, leaving whatever fields were already parsed.
	 */
	public void parseResponse(JSONObject object)
	{
		try
		{
			if (object.has(RequestMediaAbstract.METHOD))
			{
				mMethod = object.getString(RequestMediaAbstract.METHOD);
			}
			
			if (object.has("result"))
			{
				mError = object.getInt("result");
				if (mError != 0)
				{
					parseErrorResponse(object);
					return;
				}
			}

			parseSuccessfulResponse(object);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			mError = NetworkModule.NetworkMessageListener.ERROR_CODE_NO_CODE;
		}
	}
	
	public abstract void parseSuccessfulResponse(JSONObject object) throws JSONException;
	
	public void parseErrorResponse(JSONObject object) throws JSONException
	{
		// On failure, "data" holds the error message.
		if (object.has("data"))
		{
			mErrorMessage = object.getString("data");
		}
	}

	public int getError()
	{
		return mError;
	}

	public String getErrorMessage()
	{
		return mErrorMessage;
	}

	public String getMethod()
	{
		return mMethod;
	}
}
