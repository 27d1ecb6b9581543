package com.gallanex.social.common;

import android.content.Context;

import com.gallanex.social.datasource.SqlHelper;
import com.gallanex.social.datasource.dataobjects.Friends;
import com.gallanex.social.datasource.sqlworkers.FriendsSqlWorker;

import org.json.JSONArray;
import org.json.JSONObject;

/** Saves a network's friends list: id, first_name, last_name, nickname and bdate ("D.M" or "D.M.YYYY"). */
public class SocialFriends {

	/** Friends without a birthday are left out; with clearOld, the friends saved before are forgotten. */
	public static void save(JSONArray friends, boolean clearOld, Context context) {
		SqlHelper.initialize(context);
		FriendsSqlWorker worker = new FriendsSqlWorker();
		if (clearOld) worker.deleteAll();
		for (int i = 0; i < friends.length(); i++) {
			JSONObject f = friends.optJSONObject(i);
			String[] bdate = f == null ? new String[0] : f.optString("bdate").split("\\.");
			if (bdate.length < 2) continue;
			try {
				worker.saveFriendData(new Friends(f.optString("id"), f.optString("first_name"), f.optString("last_name"),
						f.optString("nickname"), Integer.parseInt(bdate[0]), Integer.parseInt(bdate[1]), ""));
			} catch (NumberFormatException e) {
				// a malformed birthday: the friend is skipped
			}
		}
	}
}
