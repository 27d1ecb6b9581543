/*
 * Turns a broadcast carrying a first name, last name and optional nick into notification text, and
 * shows it only when the broadcast's branch extra equals this app's branch string. Each shown
 * notification takes the next id from a shared counter.
 */
package com.dalviria.madcallme.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalviria.madcallme.R;

public class SocialNotificationReciever extends BroadcastReceiver {

	/**
	 * Starts at 2 and is bumped after each shown notification, so later notifications get new ids
	 * instead of replacing earlier ones.
	 */
	public static volatile int notificationId = 2; 
		
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();

		if (extras != null) {
			String firstName = extras.getString("com.gallanex.social.notification_extra_first_name");
			String lastName = extras.getString("com.gallanex.social.notification_extra_last_name");
			String nick = extras.getString("com.gallanex.social.notification_extra_nick");

			String userName = "";
			if (TextUtils.isEmpty(nick)) {
				// With no nick, e.g. "Ann" and "Lee" give "Ann Lee"; a null part is printed as
				// "null" by String.format.
				userName = String.format("%s %s", firstName, lastName);
			} else {
				userName = String.format("%s %s %s", firstName, nick, lastName);
			}
			String notificationText = String.format(context.getString(R.string.social_notification_text), userName);
			
			String branch = extras.getString("com.gallanex.social.notification_extra_branch");
			
			// Calling equals on the resource string means a missing branch extra simply fails the
			// match.
			if (context.getString(R.string.branch).equals(branch)) {
				if (notificationText != null) {
					NotificationHelper.showNotification(context, notificationText, notificationId++);
				}
			}
		}
	}
}
