package com.gallanex.social.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The social module's database: the friends of the chosen network and their birthdays. */
public class SqlHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "social.db";
	private static final int DATABASE_VERSION = 1;

	private static SqlHelper sInstance;

	private SqlHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/** Opens the database once per process; later calls keep the first. */
	public static synchronized void initialize(Context context) {
		if (sInstance == null) {
			sInstance = new SqlHelper(context.getApplicationContext());
		}
	}

	public static synchronized SQLiteDatabase getDatabase() {
		return sInstance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE friends (id TEXT PRIMARY KEY, first_name TEXT, last_name TEXT, nickname TEXT, "
				+ "b_day INTEGER, b_month INTEGER, shown TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS friends");
		onCreate(db);
	}
}
