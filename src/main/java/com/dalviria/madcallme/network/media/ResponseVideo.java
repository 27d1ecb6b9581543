/*
 * Reads the server's reply to create_video into a ResponseVideoModel holding the video's URL and
 * id plus the Facebook and Twitter application credentials for sharing it. The model is built only
 * when the reply names the create_video method. Within its "data" object, each key that is missing
 * leaves its field unset.
 */
package com.dalviria.madcallme.network.media;

import com.dalviria.madcallme.network.model.ResponseVideoModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseVideo extends ResponseMediaAbstract
{
	protected ResponseVideoModel mModel; 
	
	public ResponseVideo()
	{
		
	}
	
	@Override
	public void parseSuccessfulResponse(JSONObject object) throws JSONException
	{
		if (getMethod().compareTo(RequestVideo.ID) == 0)
		{
			// A missing "data" object throws JSONException, and parseResponse in the base class
			// turns that into an error code.
			JSONObject data = object.getJSONObject(RequestVideo.DATA);
			mModel = new ResponseVideoModel();
			
			if (data.has("video_url"))
			{
				mModel.videoUrl = data.getString("video_url");
			}

			if (data.has("video_id"))
			{
				mModel.videoId = data.getString("video_id");
			}

			if (data.has("facebook_application_id"))
			{
				mModel.facebookApplicationId = data.getString("facebook_application_id");
			}

			if (data.has("twitter_consumer_key"))
			{
				mModel.twitterConsumerKey = data.getString("twitter_consumer_key");
			}

			if (data.has("twitter_consumer_secret"))
			{
				mModel.twitterConsumerSecret = data.getString("twitter_consumer_secret");
			}
		}
	}

	/**
	 * Returns null unless a successful create_video reply has been parsed.
	 */
	public ResponseVideoModel getModel()
	{
		return mModel;
	}
}
