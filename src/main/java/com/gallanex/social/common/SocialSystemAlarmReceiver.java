/*
 * Schedules a repeating wake-up alarm that fires this receiver, which in turn starts
 * SocialNotificationService.
 */
package com.gallanex.social.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class SocialSystemAlarmReceiver extends BroadcastReceiver{
    /**
     * 1800 seconds is 30 minutes; it is multiplied by 1000 to give the millisecond interval.
     */
    private static final int TIMER_PERIOD = 1800;// in seconds

    @Override
    public void onReceive(Context context, Intent intent) {
        SocialNotificationService.startService(context);
    }

    public static void runTimer(Context context) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent sensorServiceIntent = new Intent(context, SocialSystemAlarmReceiver.class);
        // FLAG_CANCEL_CURRENT replaces the earlier pending intent, and setting an alarm for an
        // equal intent replaces the old alarm. Calling runTimer on every service start therefore
        // keeps a single schedule and moves its first trigger to 30 minutes from now.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, sensorServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, TIMER_PERIOD);
        // First trigger TIMER_PERIOD from now, then every TIMER_PERIOD; delivery is inexact.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), TIMER_PERIOD * 1000, pending);
    }
}
