/*
 * Keeps three kinds of strings in one private SharedPreferences file: the server URL, the branch,
 * and a per-account password whose key is a fixed prefix plus the account name. Each getter
 * returns an empty string when nothing was saved, and each saver writes synchronously with commit.
 */
package com.gallanex.monetizaiton.openiab;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsSettingsHelper {
	
	/**
	 * Used as the preferences file name, so changing it leaves values saved under the old name
	 * unread.
	 */
	private static final String PREF_SETTINGS_FILE_NAME = "settings_monetization.xml";
	
	private static final String PREF_SETTINGS_SERVER = "voicechanger.gcm.notifications.server";
	/**
	 * Read by HttpManager for every request URL; empty until InapsHelper.init saves one.
	 */
	public static String getPrefSettingsServer(Context context){
		String code = "";
		SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
	        code = settings.getString(PREF_SETTINGS_SERVER, "");
		}
		
		return code;
	}
	/**
	 * commit returns only after the write, so the next getter on any thread sees the new value.
	 */
	public static void savePrefSettingsServer(String code, Context context){

		SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString(PREF_SETTINGS_SERVER, code);
		editor.commit();
	}
	
	private static final String PREF_SETTINGS_BRANCH = "voicechanger.gcm.notifications.branch";
	/**
	 * Appended to the account name before hashing in getAccountId, so a different branch gives a
	 * different account ID on the server.
	 */
	public static String getPrefSettingsBranch(Context context){
		String code = "";
		SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
	        code = settings.getString(PREF_SETTINGS_BRANCH, "");
		}
		
		return code;
	}
	public static void savePrefSettingsBranch(String code, Context context){

		SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString(PREF_SETTINGS_BRANCH, code);
		editor.commit();
	}
	
	/**
	 * The account name is appended to this prefix, which gives each device account its own
	 * password slot; an empty account name maps to the bare prefix.
	 */
	private static final String PREF_SETTINGS_PASSWORD_FOR_ACCOUNT = "voicechanger.gcm.notifications.password_for_account.";
	/**
	 * An empty return means no password is stored yet, which makes getPassword generate and save
	 * one.
	 */
	public static String getPrefSettingsPasswordForAccount(String account, Context context){
		String code = "";
		SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
	        code = settings.getString(PREF_SETTINGS_PASSWORD_FOR_ACCOUNT + account, "");
		}
		
		return code;
	}
	/**
	 * Overwrites any earlier password for the account; confirmUser uses this to replace a
	 * generated password with the one the server returns.
	 */
	public static void savePrefSettingsPasswordForAccount(String code, String account, Context context){

		SharedPreferences settings = context.getSharedPreferences(PREF_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString(PREF_SETTINGS_PASSWORD_FOR_ACCOUNT + account, code);
		editor.commit();
	}
}
