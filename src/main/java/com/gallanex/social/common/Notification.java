/*
 * Sends a broadcast limited to this app's own package that announces one friend, for whatever
 * receiver registers the SOCIAL_NOTIFICATION_BROADCAST action. The extra keys below are the
 * contract that those receivers read.
 */
package com.gallanex.social.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class Notification {

    /**
     * Action string that receivers must filter on; changing it silently disconnects every receiver
     * that uses the old value.
     */
    public static final String SOCIAL_NOTIFICATION_BROADCAST = "com.gallanex.social.notification";
    public static final String NOTIFICATION_EXTRA_FIRST_NAME = "com.gallanex.social.notification_extra_first_name";
    public static final String NOTIFICATION_EXTRA_LAST_NAME = "com.gallanex.social.notification_extra_last_name";
    public static final String NOTIFICATION_EXTRA_NICK = "com.gallanex.social.notification_extra_nick";
    public static final String NOTIFICATION_EXTRA_BRANCH = "com.gallanex.social.notification_extra_branch";

    /**
     * Broadcasts the friend's names plus the stored branch to this app's own receiver only; null
     * or empty names become "", so receivers never read a null extra for them.
     */
    public static void sendNotificationBroadcast(Context context, String first_name, String last_name, String nickname) {
        if (TextUtils.isEmpty(first_name)) first_name = "";
        if (TextUtils.isEmpty(last_name)) last_name = "";
        if (TextUtils.isEmpty(nickname)) nickname = "";

        Intent notificationIntent = new Intent(SOCIAL_NOTIFICATION_BROADCAST);
        notificationIntent.setPackage(context.getPackageName());
        notificationIntent.putExtra(NOTIFICATION_EXTRA_FIRST_NAME, first_name);
        notificationIntent.putExtra(NOTIFICATION_EXTRA_LAST_NAME, last_name);
        notificationIntent.putExtra(NOTIFICATION_EXTRA_NICK, nickname);

        // The branch is read from the settings file at send time, so it is "" until a branch has
        // been saved through SocialNotificationService.init.
        notificationIntent.putExtra(NOTIFICATION_EXTRA_BRANCH, PrefsSettingsHelper.getPrefSettingsBranch(context));
        context.sendBroadcast(notificationIntent);
    }

}
