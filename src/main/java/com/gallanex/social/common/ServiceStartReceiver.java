/*
 * On any broadcast it is registered for, starts SocialNotificationService, which runs one refresh
 * and re-arms the repeating alarm.
 */
package com.gallanex.social.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, SocialNotificationService.class);
        context.startService(serviceIntent);
    }
}
