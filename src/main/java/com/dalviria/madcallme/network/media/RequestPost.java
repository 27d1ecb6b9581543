/*
 * Builds a share request that asks the media server to post a created video to Twitter or
 * Facebook. Each constructor fixes the target and the form of the credentials. getParameters nests
 * all post fields under a "data" JSON object beside the version and method from
 * RequestMediaAbstract.
 */
package com.dalviria.madcallme.network.media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestPost extends RequestMediaAbstract
{
	public static final String USER_ID = "user_id";
	public static final String VIDEO_ID = "video_id";
	public static final String MESSAGE = "message";
	public static final String RECEIVERS = "receivers";
	public static final String TARGET = "target";
	public static final String TARGET_TWITTER = "twitter";
	public static final String TARGET_FACEBOOK = "facebook";
	public static final String AUTHENTICATION_DATA = "authentication_data";
	public static final String DATA = "data";
	/**
	 * The constant holding the method name is called ID, but its value is "share_link".
	 */
	public static final String ID = "share_link";
	
	protected String mUserId;
	protected String mVideoId;
	protected String mMessage;
	protected List<String> mReceivers;
	protected String mTarget;
	protected String mAuthenticationData;

	public RequestPost(int version, String userId, String videoId, String message, String twitterAccessToken, String twitterAccessTokenSecret)
	{
		super(ID, version);
		
		mUserId = userId;
		mVideoId = videoId;
		mMessage = message;
		
		mTarget = TARGET_TWITTER;
		// Token and secret travel as one string joined by a colon, e.g. "tok" and "sec" give
		// "tok:sec".
		mAuthenticationData = twitterAccessToken + ":" + twitterAccessTokenSecret;
		// A Twitter post has no receivers; getParameters sends them as an empty array.
		mReceivers = null;
	}

	public RequestPost(int version, String userId, String videoId, String message, List<String> receivers, String facebookAccessToken)
	{
		super(ID, version);
		
		mUserId = userId;
		mVideoId = videoId;
		mMessage = message;
		
		mTarget = TARGET_FACEBOOK;
		mAuthenticationData = facebookAccessToken;
		// The list is kept by reference, so changes the caller makes before getParameters runs are
		// sent.
		mReceivers = receivers;
	}
	
	@Override
	protected HashMap<String, Object> getParameters() throws JSONException
	{
		HashMap<String, Object> result = super.getParameters();
		
		JSONObject data = new JSONObject();
		data.put(USER_ID, mUserId);
		data.put(VIDEO_ID, mVideoId);
		data.put(MESSAGE, mMessage);
		data.put(TARGET, mTarget);
		data.put(AUTHENTICATION_DATA, mAuthenticationData);
		
		if (mReceivers == null)
		{
			// Replacing null here means that Twitter requests always send "receivers": [] instead
			// of leaving the key out.
			mReceivers = new ArrayList<String>();
		}
		
		data.put(RECEIVERS, new JSONArray(mReceivers));

		result.put(DATA, data);
		
		return result;
	}
}
