package com.dalviria.madcallme.network.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.dalviria.madcallme.network.NetworkModule;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

public class OAuthRequestTokenTask extends AsyncTask<Void, Void, Void> {

	private final Context context;
	private final OAuthConsumer consumer;
	private final OAuthProvider provider;

	/**
	 * We pass the OAuth consumer and provider.
	 * 
	 * @param context
	 *            Required to be able to start the intent to launch the browser.
	 * @param provider
	 *            The OAuthProvider object
	 * @param consumer
	 *            The OAuthConsumer object
	 */
	public OAuthRequestTokenTask(Context context, OAuthConsumer consumer, OAuthProvider provider) {
		this.context = context;
		this.consumer = consumer;
		this.provider = provider;
	}

	/**
	 * Retrieve the OAuth Request Token and present a browser to the user to authorize the token.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		try {
			String authUrl;
			// Fetches a request token into the consumer and returns the authorization URL; the
			// provider sends the user back to this callback URL after authorization.
			authUrl = provider.retrieveRequestToken(consumer, "appfortwitter://callback");
			// NO_HISTORY keeps the browser page out of the back stack; FROM_BACKGROUND marks the
			// launch as coming from this background task.
			Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)).setFlags(
							Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_FROM_BACKGROUND);
			context.startActivity(launchIntent);
		} catch (Exception e) {
			// No sign-in page: back to the app, which shows the error.
			((Activity) context).finish();
			NetworkModule.getInstance().onTwitterAuthorized(consumer, 1);
		}
		return null;
	}

}
