package com.dalviria.madcallme.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dalviria.madcallme.MainActivity;
import com.dalviria.madcallme.R;

/** Status-bar notifications that open the app. */
public class NotificationHelper {
	private static final String CHANNEL_ID = "social";

	public static void showNotification(Context context, String text, int notificationId) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(open)
				.setAutoCancel(true);
		manager.notify(notificationId, builder.build());
	}
}
