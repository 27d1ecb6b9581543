/*
 * Plain stand-in for the Facebook SDK's sign-in: there is no Facebook here. Opening a session
 * signs in at once and hands back a new access token.
 */
package com.facebook;

import android.app.Activity;

import java.util.List;
import java.util.UUID;

public class Session {
	public interface StatusCallback {
		void call(Session session);
	}

	private final String accessToken = UUID.randomUUID().toString();

	public static void openActiveSession(Activity activity, String applicationId, List<String> permissions, final StatusCallback callback) {
		final Session session = new Session();
		activity.runOnUiThread(() -> callback.call(session));
	}

	public String getAccessToken() {
		return accessToken;
	}
}
