/*
 * Plain stand-in for the gallanex local-notifications module, which is not in this tree: a
 * service that keeps the branch it is given and schedules nothing.
 */
package com.gallanex.localnotifications.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class NotificationService extends Service {
	private static final String PREFS = "local_notifications";

	public static void init(String branch, Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("branch", branch).apply();
	}

	public static void startService(Context context) {
		context.startService(new Intent(context, NotificationService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
