/*
 * Signs in to VK and fetches friends, reporting each outcome to an IRequestListener. Initialize
 * must run first: it puts the application context and the sign-in listener in static fields that
 * Authorize reads. A successful sign-in stores the token in private preferences. getAndSaveFriends
 * reads that token back for the friends request, saves the result through SocialFriends, then
 * reports success.
 */
package com.gallanex.social.vk;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallanex.social.common.IRequestListener;
import com.gallanex.social.common.SocialFriends;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKUIHelper;

/** VK sign-in and friends. Initialize names who hears the sign-in; Authorize starts it. */
public class VkHelper {
	private static final String PREFS = "social_vk";
	private static final String TOKEN = "token";

	private static IRequestListener sAuthorizeListener;
	private static Context sContext;

	public static void Initialize(Context context, IRequestListener listener) {
		// The application context is kept rather than the caller's, so a stored Activity cannot
		// outlive its screen.
		sContext = context.getApplicationContext();
		sAuthorizeListener = listener;
	}

	public static void Authorize() {
		// The listener is captured when sign-in starts, so a later Initialize does not redirect
		// this result. A null listener is simply skipped.
		final IRequestListener listener = sAuthorizeListener;
		VKSdk.authorize(VKUIHelper.getTopActivity(), new VKSdk.Callback() {
			public void result(String token) {
				if (token == null) {
					if (listener != null) listener.error();
					return;
				}
				// commit writes synchronously, so the token can be read as soon as success is
				// reported.
				prefs(sContext).edit().putString(TOKEN, token).commit();
				if (listener != null) listener.success();
			}
		});
	}

	public static void getAndSaveFriends(final IRequestListener listener, final boolean clearOld, final Context context) {
		// Without a stored token this passes null to the SDK.
		String token = prefs(context).getString(TOKEN, null);
		VKSdk.getFriends(token, new VKSdk.FriendsCallback() {
			public void result(org.json.JSONArray friends) {
				if (friends == null) {
					listener.error();
				} else {
					SocialFriends.save(friends, clearOld, context);
					listener.success();
				}
			}
		});
	}

	/** Refreshes the saved friends with the saved sign-in. */
	public static void updateData(IRequestListener listener, Context context) {
		getAndSaveFriends(listener, false, context);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
