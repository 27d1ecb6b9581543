/*
 * Plain stand-in for the gallanex push module over Google Cloud Messaging (neither is
 * served): it makes a registration id on the device and sends it to the app's data server as
 * the request "gcmRegister"; no push message ever arrives.
 */
package com.gallanex.gcm.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GcmHelper {
	private static final String TAG = "GcmHelper";

	public static void registerInGcm(Context context, final String serverUrl, String branch, String lang) {
		SharedPreferences prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
		String regId = prefs.getString("reg_id", null);
		if (regId == null) {
			regId = UUID.randomUUID().toString();
			prefs.edit().putString("reg_id", regId).apply();
		}
		final JSONObject body = new JSONObject();
		try {
			body.put("request", "gcmRegister");
			body.put("regId", regId);
			body.put("branch", branch);
			body.put("lang", lang);
			body.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
			return;
		}
		new Thread(() -> {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(serverUrl).openConnection();
				c.setDoOutput(true);
				c.setConnectTimeout(10000);
				c.setReadTimeout(10000);
				try (OutputStream out = c.getOutputStream()) {
					out.write(("json=" + body).getBytes(StandardCharsets.UTF_8));
				}
				Log.i(TAG, "push registration: HTTP " + c.getResponseCode());
				c.disconnect();
			} catch (Exception e) {
				Log.w(TAG, "push registration failed: " + e);
			}
		}, "gcm-register").start();
	}
}
