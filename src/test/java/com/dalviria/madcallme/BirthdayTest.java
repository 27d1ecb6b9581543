/*
 * Tests the birthday reminder end to end under Robolectric. The local clock is moved to noon, a VK
 * friend born today is stored, and launching the app must show one notification with her name.
 * That notification must come through a broadcast addressed to this package. Restarting the
 * service must not add a second one. After that, switching the current network to Odnoklassniki
 * and restarting must leave the sign-in error flag set.
 */
package com.dalviria.madcallme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.gallanex.social.common.SocialHelper;
import com.gallanex.social.common.SocialNotificationService;
import com.gallanex.social.common.SocialType;
import com.gallanex.social.datasource.SqlHelper;
import com.gallanex.social.datasource.dataobjects.Friends;
import com.gallanex.social.datasource.sqlworkers.FriendsSqlWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** After 10:00, a friend's birthday today is announced in the status bar, once, through the app's own receiver; a failed refresh marks the sign-in as lost. */
@RunWith(RobolectricTestRunner.class)
public class BirthdayTest {

	@Test
	public void aFriendsBirthdayTodayIsAnnouncedOnce() throws Exception {
		// Where the clock now reads noon.
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// This chooses the GMT offset that makes local time 12:xx. At 09:xx UTC the zone becomes
		// GMT+03:00, and at 20:xx it becomes GMT-08:00, which keeps local time past the 10:00
		// threshold.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hour)));
		Calendar today = Calendar.getInstance();

		Context app = RuntimeEnvironment.getApplication();
		SocialHelper.saveActive(true, app);
		SocialHelper.saveCurrentSocial(SocialType.VK, app);
		SqlHelper.initialize(app);
		// The stored month is 1-based, so Calendar's 0-based month gets +1. Day and month come
		// from today in the new zone.
		new FriendsSqlWorker().saveToDB(new Friends("vk9", "Olga", "Ivanova", "", today.get(Calendar.DAY_OF_MONTH),
				today.get(Calendar.MONTH) + 1, ""));

		try (Phone phone = new Phone()) {
			phone.launch();
			NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			assertTrue(phone.until(() -> shadowOf(notifications).getAllNotifications().size() == 1, 3000));
			Notification shown = shadowOf(notifications).getAllNotifications().get(0);
			assertEquals(app.getString(R.string.social_notification_text, "Olga Ivanova"), shadowOf(shown).getContentText().toString());
			android.content.Intent announced = null;
			for (android.content.Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
				if (com.gallanex.social.common.Notification.SOCIAL_NOTIFICATION_BROADCAST.equals(sent.getAction())) announced = sent;
			// The last broadcast with that action must name this package, so no other app receives
			// it.
			assertEquals(app.getPackageName(), announced.getPackage());

			SocialNotificationService.startService(app);
			phone.waitMs(500);
			List<Notification> all = shadowOf(notifications).getAllNotifications();
			// A second service run still leaves one notification, so the same birthday is not
			// announced twice.
			assertEquals(1, all.size());

			// The flag is cleared first, so the assertion can pass only if the refresh sets it
			// again.
			SocialHelper.saveAuthorisationError(false, app);
			SocialHelper.saveCurrentSocial(SocialType.ODNOKLASSNIKI, app);
			SocialNotificationService.startService(app);
			phone.waitMs(500);
			assertTrue(SocialHelper.isAuthorisationError(app));
		}
	}
}
