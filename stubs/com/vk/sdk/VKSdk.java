/*
 * Plain stand-in for the VK SDK's sign-in and friends request: there is no VK server. The
 * sign-in succeeds at once with a new access token; the friends come from friends.json beside
 * this file, for a token it issued.
 */
package com.vk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

public class VKSdk {
	public interface Callback {
		void result(String accessToken);
	}

	public interface FriendsCallback {
		void result(JSONArray friends);
	}

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Set<String> tokens = new HashSet<String>();

	/** Answers null when there is no activity to sign in from. */
	public static void authorize(Activity activity, final Callback callback) {
		final String token = activity == null ? null : UUID.randomUUID().toString();
		if (token != null) tokens.add(token);
		handler.post(() -> callback.result(token));
	}

	/** Answers null for a token it did not issue. */
	public static void getFriends(String accessToken, final FriendsCallback callback) {
		final JSONArray friends = tokens.contains(accessToken) ? read("friends.json") : null;
		handler.post(() -> callback.result(friends));
	}

	static JSONArray read(String name) {
		try (InputStream in = VKSdk.class.getResourceAsStream(name)) {
			return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} catch (Exception e) {
			return null;
		}
	}
}
