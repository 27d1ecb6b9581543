/*
 * From 10:00 local time on, broadcasts a notification for each friend whose stored birth date is
 * today and has not yet been marked for today. It then records today's date on that friend and
 * saves it, so later runs the same day skip that friend.
 */
package com.gallanex.social.common;

import android.content.Context;

import com.gallanex.social.datasource.SqlHelper;
import com.gallanex.social.datasource.dataobjects.Friends;
import com.gallanex.social.datasource.sqlworkers.FriendsSqlWorker;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SocialNotifications {

    public static void showSocialNotification(Context context) {
        SqlHelper.initialize(context);

        Date dt = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, e.g. March becomes 3; this
        // 1-based month is what the lookup and the shown-date record receive.
        int month_int = c.get(Calendar.MONTH) + 1;
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int year_int = c.get(Calendar.YEAR);
        // Before 10:00 nothing is sent or recorded, so friends due today wait for a run after that
        // hour.
        if (hour >= 10) {
            FriendsSqlWorker friendsSqlWorker = new FriendsSqlWorker();
            List<Friends> friendsList = friendsSqlWorker.loadListByBDate(month_int, day);
            for (Friends friend : friendsList) {
                boolean wasShown = friend.wasShown(year_int, month_int, day);
                if (!wasShown) {
                    Notification.sendNotificationBroadcast(context, friend.getFirst_name(), friend.getLast_name(), friend.getNickname());
                    friend.addShown(year_int, month_int, day);
                    friendsSqlWorker.saveToDB(friend);
                }
            }
        }
    }
}
