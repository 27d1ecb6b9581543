package com.dalviria.madcallme.network.twitter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.dalviria.madcallme.MainActivity;
import com.dalviria.madcallme.network.NetworkModule;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

public class RetrieveAccessTokenTask extends AsyncTask<Uri, Void, Void> {

	private final PrepareRequestTokenActivity context;
	private final OAuthConsumer consumer;
	private final OAuthProvider provider;
	private final SharedPreferences prefs;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Required to be able to start the main activity afterwards.
	 * @param provider
	 *            The OAuthProvider object
	 * @param consumer
	 *            The OAuthConsumer object
	 * @param prefs
	 *            The SharedPreferences to store the information
	 */
	public RetrieveAccessTokenTask(PrepareRequestTokenActivity context, OAuthConsumer consumer, OAuthProvider provider, SharedPreferences prefs) {
		this.context = context;
		this.consumer = consumer;
		this.provider = provider;
		this.prefs = prefs;
	}

	/**
	 * Retrieve the oauth_verifier, and store the oauth and oauth_token_secret for future API calls.
	 */
	@Override
	protected Void doInBackground(Uri... params) {
		// Expects the callback Uri as the first argument; it is read outside the try, so a missing
		// argument is not caught below.
		final Uri uri = params[0];
		final String oauth_verifier = uri.getQueryParameter(OAuth.OAUTH_VERIFIER);

		try {
			// Exchanges the request token held by this consumer, plus the verifier, for the access
			// token, so the consumer must be the one used for the request token.
			provider.retrieveAccessToken(consumer, oauth_verifier);

			final SharedPreferences.Editor edit = prefs.edit();
			edit.putString(OAuth.OAUTH_TOKEN, consumer.getToken());
			edit.putString(OAuth.OAUTH_TOKEN_SECRET, consumer.getTokenSecret());
			// commit() writes synchronously, so the stored values are in place before they are
			// read back below.
			edit.commit();

			String token = prefs.getString(OAuth.OAUTH_TOKEN, null);
			String secret = prefs.getString(OAuth.OAUTH_TOKEN_SECRET, null);

			// Initialize the consumer with the stored tokens from the first OAuth call
			consumer.setTokenWithSecret(token, secret);

			// The main activity is opened on both success and failure; SINGLE_TOP reuses it if it
			// is already on top.
			Intent in = new Intent(context, MainActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(in);

			// Runs only when every step above succeeded, after the main activity has been started.
			executeAfterAccessTokenRetrieval();

		} catch (Exception e) {
			// We have NOT successfully retrieved the token
			Intent in = new Intent(context, MainActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(in);
			NetworkModule.getInstance().onTwitterAuthorized(consumer, 1);
		}

		return null;
	}

	/**
	 * In case of a successful token retrieval, the network module is told that Twitter is authorized.
	 */
	private void executeAfterAccessTokenRetrieval() {

		NetworkModule.getInstance().onTwitterAuthorized(consumer, 0);
	}
}
