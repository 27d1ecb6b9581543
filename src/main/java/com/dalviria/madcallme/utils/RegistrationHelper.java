/*
 * Lazily created singleton that keeps registration state in the main activity's voicechanger
 * shared preferences: client ID, cookie, own and last numbers, last preset and status flags. The
 * holder class waits until getInstance is first called to build the instance, which is when the
 * main activity is read. getClientID and getCookie return the stored value, or ask RemoteService
 * when none is stored, and return empty while the blocked flag is set. UpdateHelper writes that
 * flag in the same preference file.
 */
package com.dalviria.madcallme.utils;

import android.content.SharedPreferences;

import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.data.RemoteService;

public class RegistrationHelper {
	/**
	 * Stored under registration_status; SmsReceiver sets CONFIRMED once the server accepts the SMS
	 * code.
	 */
	public static final int REGISTRATION_STATUS_UNREGISTERED = 0;
	public static final int REGISTRATION_STATUS_REGISTERED = 1;
	public static final int REGISTRATION_STATUS_CONFIRMED = 2;
	
	private SharedPreferences preferences;
	
	/**
	 * The JVM initializes this holder once, on first access, so concurrent callers still get a
	 * single instance.
	 */
	private static class RegistrationHelperHolder {
		private static RegistrationHelper instance = new RegistrationHelper();
	}
	
	private RegistrationHelper() {
		// The main activity has to exist on the first getInstance call; mode 0 is MODE_PRIVATE.
		preferences = VoiceChangerGame.getInstance()
				.getMainActivity()
				.getSharedPreferences("voicechanger", 0);
	}
	
	public static RegistrationHelper getInstance() {
		return RegistrationHelperHolder.instance;
	}
	
	public String getClientID() {
		String clientID = "";
		
		// While the app is blocked for an update, both ID and cookie come back empty without a
		// server call.
		boolean blocked = preferences.getBoolean("blocked", false);
		if(!blocked) {
			String cookie = preferences.getString("client_id", "");
			if(cookie.length() == 0) {
				// The remote value is returned as is, since this class writes no client_id key.
				clientID = RemoteService.getInstance().getClientID();
			} else {
				clientID = cookie;
			}
		}
		return clientID;
	}
	
	public String getCookie() {
		String cookieClient = "";
		
		boolean blocked = preferences.getBoolean("blocked", false);
		if(!blocked) {
			String cookie = preferences.getString("cookie", "");
			if(cookie.length() == 0) {
				// Unlike the client ID, a cookie can be kept locally with saveCookie.
				cookieClient = RemoteService.getInstance().getCookie();
			} else {
				cookieClient = cookie;
			}
		}
		return cookieClient;
	}
	
	synchronized public void saveCookie(String cookie) {
		// commit writes to disk on the caller's thread; synchronized only orders saveCookie calls
		// among themselves.
		preferences.edit().putString("cookie", cookie).commit();
	}
	
	public String getOwnNumber() {
		return preferences.getString("number", "");
	}
	
	public void saveOwnNumber(String number) {
		preferences.edit().putString("number", number).commit();
	}
	
	public void setRegistrationStatus(int status) {
		preferences.edit()
				.putInt("registration_status", status)
				.commit();
	}
	
	public int getRegistrationStatus() {
		return preferences.getInt(
				"registration_status",
				REGISTRATION_STATUS_UNREGISTERED);
	}
	
	public boolean isFirstRegistration() {
		// Reads true until setFirstRegistration(false) is called.
		return preferences.getBoolean(
				"registration_first_time",
				true);
	}
	
	public void setFirstRegistration(boolean isFirstRegistration) {
		preferences.edit().putBoolean(
				"registration_first_time",
				isFirstRegistration).commit();
	}
	
	public String getLastNumber() {
		return preferences.getString("last_number_key", "");
	}
	
	public void saveLastNumber(String number) {
		preferences.edit().putString("last_number_key", number).commit();
	}
	
	public String getLastPreset() {
		return preferences.getString("last_preset_key", "");
	}
	
	public void saveLastPreset(String preset) {
		preferences.edit().putString("last_preset_key", preset).commit();
	}

	public boolean needSendNumber() {
		return preferences.getBoolean("need_send_num_key", false);
	}

	public void setNeedSendNumber(boolean needSend) {
		preferences.edit().putBoolean("need_send_num_key", needSend).commit();
	}
}
