package com.gallanex.social.datasource.sqlworkers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallanex.social.datasource.SqlHelper;
import com.gallanex.social.datasource.dataobjects.Friends;

import java.util.ArrayList;
import java.util.List;

/** Reads and writes friends; SqlHelper must be initialised first. */
public class FriendsSqlWorker {

	public List<Friends> loadListByBDate(int month, int day) {
		List<Friends> list = new ArrayList<Friends>();
		Cursor c = SqlHelper.getDatabase().query("friends", null, "b_month = ? AND b_day = ?",
				new String[] { String.valueOf(month), String.valueOf(day) }, null, null, null);
		try {
			while (c.moveToNext()) {
				list.add(new Friends(c.getString(c.getColumnIndexOrThrow("id")), c.getString(c.getColumnIndexOrThrow("first_name")),
						c.getString(c.getColumnIndexOrThrow("last_name")), c.getString(c.getColumnIndexOrThrow("nickname")),
						c.getInt(c.getColumnIndexOrThrow("b_day")), c.getInt(c.getColumnIndexOrThrow("b_month")),
						c.getString(c.getColumnIndexOrThrow("shown"))));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Adds the friend, or replaces the one with the same id. */
	public void saveToDB(Friends friend) {
		ContentValues values = new ContentValues();
		values.put("id", friend.getId());
		values.put("first_name", friend.getFirst_name());
		values.put("last_name", friend.getLast_name());
		values.put("nickname", friend.getNickname());
		values.put("b_day", friend.getB_day());
		values.put("b_month", friend.getB_month());
		values.put("shown", friend.getShown());
		SqlHelper.getDatabase().insertWithOnConflict("friends", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Adds the friend, or updates the names and birthday of the one with the same id, keeping its shown dates. */
	public void saveFriendData(Friends friend) {
		SqlHelper.getDatabase().execSQL("INSERT INTO friends (id, first_name, last_name, nickname, b_day, b_month, shown) "
				+ "VALUES (?, ?, ?, ?, ?, ?, '') ON CONFLICT(id) DO UPDATE SET first_name = excluded.first_name, "
				+ "last_name = excluded.last_name, nickname = excluded.nickname, b_day = excluded.b_day, b_month = excluded.b_month",
				new Object[] { friend.getId(), friend.getFirst_name(), friend.getLast_name(), friend.getNickname(),
						friend.getB_day(), friend.getB_month() });
	}

	/** Forgets every friend, as when another network is chosen. */
	public void deleteAll() {
		SqlHelper.getDatabase().delete("friends", null, null);
	}
}
