/*
 * Plain stand-in for the Odnoklassniki SDK: there is no OK server. The sign-in succeeds at
 * once; "friends.get" answers the friends of friends.json beside this file once signed in.
 */
package ru.ok.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.Scanner;
import java.util.UUID;

public class Odnoklassniki {
	public interface Listener {
		/** The answer, or null on failure. */
		void onResult(Object result);
	}

	private static Odnoklassniki instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String accessToken;

	public static synchronized Odnoklassniki createInstance(Context context) {
		if (instance == null) instance = new Odnoklassniki();
		return instance;
	}

	public void requestAuthorization(final Listener listener) {
		accessToken = UUID.randomUUID().toString();
		final String token = accessToken;
		handler.post(() -> listener.onResult(token));
	}

	public void request(String method, final Listener listener) {
		Object answer = null;
		if (accessToken != null && method.equals("friends.get")) {
			try (InputStream in = Odnoklassniki.class.getResourceAsStream("friends.json")) {
				answer = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			} catch (Exception e) {
				answer = null;
			}
		}
		final Object result = answer;
		handler.post(() -> listener.onResult(result));
	}
}
