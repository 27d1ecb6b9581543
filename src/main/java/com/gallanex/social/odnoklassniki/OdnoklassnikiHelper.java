/*
 * Signs in to Odnoklassniki and fetches the friend list through the SDK, reporting each outcome to
 * an IRequestListener. Both methods build an SDK instance from the context and wait for its
 * listener. A null result counts as failure. Fetched friends are saved before success is reported,
 * and updateData refreshes without clearing the old ones.
 */
package com.gallanex.social.odnoklassniki;

import android.content.Context;

import com.gallanex.social.common.IRequestListener;
import com.gallanex.social.common.SocialFriends;

import org.json.JSONArray;

import ru.ok.android.sdk.Odnoklassniki;

/** Odnoklassniki sign-in and friends; the SDK keeps the sign-in. */
public class OdnoklassnikiHelper {

	public static void authorize(final IRequestListener listener, Context context) {
		Odnoklassniki.createInstance(context).requestAuthorization(new Odnoklassniki.Listener() {
			public void onResult(Object result) {
				if (result == null) listener.error();
				else listener.success();
			}
		});
	}

	public static void getAndSaveFriends(final IRequestListener listener, final boolean clearOld, final Context context) {
		Odnoklassniki.createInstance(context).request("friends.get", new Odnoklassniki.Listener() {
			public void onResult(Object friends) {
				if (friends == null) {
					listener.error();
				} else {
					// The result is cast to JSONArray, and clearOld is passed through to decide
					// whether earlier friends are dropped.
					SocialFriends.save((JSONArray) friends, clearOld, context);
					listener.success();
				}
			}
		});
	}

	/** Refreshes the saved friends with the saved sign-in. */
	public static void updateData(IRequestListener listener, Context context) {
		getAndSaveFriends(listener, false, context);
	}
}
