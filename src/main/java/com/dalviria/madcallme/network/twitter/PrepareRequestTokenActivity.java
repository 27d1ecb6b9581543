package com.dalviria.madcallme.network.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dalviria.madcallme.R;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

/**
 * Signs in to Twitter with OAuth 1.0a: it asks for a request token and opens the browser to
 * authorize it; the browser comes back to appfortwitter://callback, and the access token is
 * then fetched.
 */
public class PrepareRequestTokenActivity extends Activity {
	private static final String CALLBACK = "appfortwitter://callback";

	private OAuthConsumer consumer;
	private OAuthProvider provider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		consumer = new DefaultOAuthConsumer(getIntent().getStringExtra("twitter_consumer_key"),
				getIntent().getStringExtra("twitter_consumer_secret"));
		provider = new DefaultOAuthProvider(getString(R.string.twitter_request_token_url),
				getString(R.string.twitter_access_token_url), getString(R.string.twitter_authorize_url));
		new OAuthRequestTokenTask(this, consumer, provider).execute();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		if (uri != null && uri.toString().startsWith(CALLBACK)) {
			new RetrieveAccessTokenTask(this, consumer, provider, PreferenceManager.getDefaultSharedPreferences(this)).execute(uri);
			finish();
		}
	}
}
