/*
 * Sends requests to one of two HTTP endpoints on background threads, and keeps the Facebook and
 * Twitter credentials used to build posting requests. Callers get the shared instance, call
 * initNetworkModule before anything else, then sendRequest starts one HttpWorker thread per
 * request. Each worker picks the endpoint and body format from the request's type, runs the POST
 * on the shared client while holding its lock, parses the reply as JSON and reports back to the
 * listener by request id. The authorization methods store a token or consumer and then run the
 * caller's action, which can go on to call sendToFacebook or sendToTwitter.
 */
package com.dalviria.madcallme.network;

import android.content.Intent;

import com.dalviria.madcallme.MainActivity;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.network.media.RequestMediaAbstract;
import com.dalviria.madcallme.network.media.RequestPost;
import com.dalviria.madcallme.network.media.RequestVideo;
import com.dalviria.madcallme.network.model.FacebookContactModel;
import com.dalviria.madcallme.network.model.ResponseVideoModel;
import com.dalviria.madcallme.network.twitter.PrepareRequestTokenActivity;
import com.facebook.Session;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oauth.signpost.OAuthConsumer;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkModule {

	public static final String SOURCE_SM = "http://sm-server.example/if";
	/**
	 * The system property "madcallme.media_server" can override this URL. Requests that are
	 * RequestMediaAbstract go here, and all others go to SOURCE_SM.
	 */
	public static final String SOURCE_MEDIA = System.getProperty("madcallme.media_server", "http://media-server.example/vcvm/mobile");

	/**
	 * Created on the first getInstance call.
	 */
	protected static NetworkModule instance = null;

	/**
	 * Shared by all workers; each HttpWorker locks on it, so only one request executes at a time.
	 */
	protected DefaultHttpClient mClient;

	/**
	 * Workers in flight; sendRequest adds each one and the worker removes itself when it ends,
	 * both while holding the lock on this list.
	 */
	protected ArrayList<HttpWorker> mWorkers;

	protected BasicResponseHandler mHandler;

	protected MainActivity mContext;

	private String mDeviceId;

	private OAuthConsumer mTwitterConsumer;

	/**
	 * Stored by authorizeToTwitter and run only when onTwitterAuthorized reports success.
	 */
	private Runnable mRunnableForTwitter;

	/**
	 * Set by the Facebook session callback; sendToFacebook sends nothing while it is null.
	 */
	private String mFacebookAccessToken;

	public static NetworkModule getInstance() {
		if (instance == null) {
			instance = new NetworkModule();
		}
		return instance;
	}

	private NetworkModule() {

	}

	/**
	 * Must run before sendRequest, because mWorkers and mClient stay null until then; a second
	 * call replaces the client and the worker list.
	 */
	public void initNetworkModule(String deviceId, MainActivity context) {
		mClient = new DefaultHttpClient();
		mContext = context;
		mHandler = new BasicResponseHandler();
		mDeviceId = deviceId;
		mWorkers = new ArrayList<NetworkModule.HttpWorker>();
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	/**
	 * The worker is added before it starts, so the removal in its finally block always finds it.
	 * Returns at once, and the listener is called from the worker thread, not from the caller's
	 * thread.
	 */
	public void sendRequest(RequestAbstract request, NetworkMessageListener listener) {
		HttpWorker httpWorker = new HttpWorker(request, listener);
		synchronized (mWorkers) {
			mWorkers.add(httpWorker);
		}
		httpWorker.start();
	}

	public void authorizeToFacebookShare(ResponseVideoModel model, Runnable sendAction) {
		authorizeToFacebook(new String[] { "publish_stream" }, model, sendAction);
	}

	public void authorizeToFacebookSend(ResponseVideoModel model, Runnable sendAction) {
		authorizeToFacebook(new String[] { "xmpp_login" }, model, sendAction);
	}

	/**
	 * Opens the active session with the model's application id and the given permissions; each
	 * time the callback is invoked it stores the session's current access token and runs
	 * sendAction.
	 */
	private void authorizeToFacebook(String[] permissions, ResponseVideoModel model, final Runnable sendAction) {
		Session.openActiveSession(mContext, model.facebookApplicationId, Arrays.asList(permissions), new Session.StatusCallback() {
			@Override
			public void call(Session session) {
				mFacebookAccessToken = session.getAccessToken();
				sendAction.run();
			}
		});
	}

	public void sendToFacebook(ResponseVideoModel model, String videoId, List<String> recipientsIds,
			NetworkMessageListener listener) {
		// Without a token the request is skipped and the listener is never called.
		if (mFacebookAccessToken != null) {
			sendRequest(new RequestPost(1, getDeviceId(), model.videoId, videoId, recipientsIds, mFacebookAccessToken), listener);
		}
	}

	public boolean sendChatMessageToFacebook(String recipientId, String shareLink) {
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public ArrayList<FacebookContactModel> getFacebookContactList() {
		ArrayList<FacebookContactModel> list = new ArrayList<FacebookContactModel>();

		return list;
	}

	public void sendToTwitter(ResponseVideoModel model, String message, NetworkMessageListener listener) {
		// Token and secret must both be present, otherwise nothing is sent and the listener is not
		// called.
		if (mTwitterConsumer != null && mTwitterConsumer.getToken() != null && mTwitterConsumer.getTokenSecret() != null) {
			RequestPost postRequest = new RequestPost(1, getDeviceId(), model.videoId, message,
					mTwitterConsumer.getToken(), mTwitterConsumer.getTokenSecret());
			sendRequest(postRequest, listener);
		}
	}

	/**
	 * The activity gets the consumer key and secret; its outcome comes back later through
	 * onTwitterAuthorized, which runs the stored runnable.
	 */
	public void authorizeToTwitter(ResponseVideoModel model, Runnable runnable) {
		Intent i = new Intent(mContext, PrepareRequestTokenActivity.class);
		i.putExtra("twitter_consumer_key", model.twitterConsumerKey);
		i.putExtra("twitter_consumer_secret", model.twitterConsumerSecret);
		mContext.startActivity(i);
		mRunnableForTwitter = runnable;
	}

	public void onTwitterAuthorized(OAuthConsumer consumer, int status) {
		// Status 0 means success; any other status shows the no-connection error dialog and leaves
		// the previous consumer and pending runnable in place.
		if (status == 0x00) {
			mTwitterConsumer = consumer;
			if (mRunnableForTwitter != null) {
				mRunnableForTwitter.run();
			}
		} else {
			VoiceChangerGame.getInstance().showErrorDialog(mContext.getString(R.string.error_no_internet_connection));
		}
	}

	public void createVideoOnMediaServer(String currentCharacterId, int characterBackgroundId,
			NetworkMessageListener listener) {
		// The RequestVideo constructor can throw file errors; these are reported under id
		// "create_video" with code 0, which is none of the listener's constants.
		try {
			RequestVideo requestVideo = new RequestVideo(1, mDeviceId, currentCharacterId, characterBackgroundId);
			sendRequest(requestVideo, listener);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			listener.onError("create_video", 0);
		} catch (IOException e) {
			e.printStackTrace();
			listener.onError("create_video", 0);
		}
	}

	/**
	 * Runs a single request and always removes itself from mWorkers at the end.
	 */
	private class HttpWorker extends Thread {

		protected RequestAbstract mRequest;

		protected NetworkMessageListener mListener;

		public HttpWorker(RequestAbstract request, NetworkMessageListener listener) {
			mRequest = request;
			mListener = listener;
		}

		@Override
		public void run() {

			try {
				HttpPost post = null;
				// Media requests get a raw JSON body plus a User-Agent header, while the others
				// send the JSON as one url-encoded form field named "json".
				if (mRequest instanceof RequestMediaAbstract) {
					post = new HttpPost(SOURCE_MEDIA);
				} else {
					post = new HttpPost(SOURCE_SM);
				}
				post.addHeader("Content-Type", "application/x-www-form-urlencoded");
				if (mRequest instanceof RequestMediaAbstract) {
					post.addHeader("User-Agent", "android");
					if (mRequest instanceof RequestVideo) {
						RequestVideo request = (RequestVideo) mRequest;
						// The video request hands over its JSON string and is released before the
						// entity is built; if the string is null, the POST goes out with no body.
						String json = request.getBuilder();
						if (json != null) {
							request.release();
							post.setEntity(new StringEntity(json, HTTP.UTF_8));
						}
					} else {
						post.setEntity(new StringEntity(mRequest.fillRequest().toString(), HTTP.UTF_8));
					}
				} else {

					List<NameValuePair> postParams = new ArrayList<NameValuePair>();
					postParams.add(new BasicNameValuePair("json", mRequest.fillRequest().toString()));

					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams);
					entity.setContentEncoding(HTTP.UTF_8);
					post.setEntity(entity);
				}

				// Serializes execution on the single DefaultHttpClient across all workers.
				synchronized (mClient) {
					try {
						// BasicResponseHandler returns the body only for status below 300 and
						// throws otherwise; that, network errors or a reply that is not JSON all
						// reach the listener as ERROR_CODE_SERVER_UNAVAILABLE.
						String responseString = mClient.execute(post, mHandler);
						JSONObject obj = new JSONObject(responseString);
						if (mListener != null) {
							mListener.onResponse(mRequest.getId(), obj);
						}
					} catch (Exception ex) {
						if (mListener != null) {
							mListener.onError(mRequest.getId(), NetworkMessageListener.ERROR_CODE_SERVER_UNAVAILABLE);
						}
						ex.printStackTrace();
					} finally {
						System.gc();
					}
				}

			} catch (UnsupportedEncodingException e) {
				// Failures while building the body (encoding, JSON, files) are reported as
				// ERROR_CODE_NO_CODE, and running out of memory as ERROR_CODE_OUT_OF_MEMORY.
				mListener.onError(mRequest.getId(), NetworkMessageListener.ERROR_CODE_NO_CODE);
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
				mListener.onError(mRequest.getId(), NetworkMessageListener.ERROR_CODE_NO_CODE);
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
				System.gc();
				mListener.onError(mRequest.getId(), NetworkMessageListener.ERROR_CODE_OUT_OF_MEMORY);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				mListener.onError(mRequest.getId(), NetworkMessageListener.ERROR_CODE_NO_CODE);
			} finally {
				// Runs on every exit path, including errors.
				synchronized (mWorkers) {
					mWorkers.remove(this);
				}
			}

		}
	}

	/**
	 * Both callbacks run on the worker thread and carry the id from RequestAbstract.getId.
	 */
	public interface NetworkMessageListener {
		public static final int ERROR_CODE_NO_CODE = 1;
		public static final int ERROR_CODE_SERVER_UNAVAILABLE = 2;
		public static final int ERROR_CODE_OUT_OF_MEMORY = 3;

		public void onResponse(String requestId, JSONObject response);

		public void onError(String requestId, int errorCode);
	}
}
