/*
 * Saves a JSON array of friends through SocialFriends.save and reads the result back with
 * FriendsSqlWorker. Only friends whose bdate gives a usable day and month are listed for that
 * date. A save with false keeps a friend's "already shown" years, while a save of an empty array
 * with true leaves no friend on that date.
 */
package com.gallanex.social.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gallanex.social.datasource.dataobjects.Friends;
import com.gallanex.social.datasource.sqlworkers.FriendsSqlWorker;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Friends are kept by their birthday; a refresh keeps the birthdays already announced. */
@RunWith(RobolectricTestRunner.class)
public class SocialFriendsTest {

	/**
	 * Searches the friends listed for (4, 12), which are those with 12.4 in their bdate, and fails
	 * the test if Ivan is missing.
	 */
	private static Friends ivan(FriendsSqlWorker worker) {
		for (Friends f : worker.loadListByBDate(4, 12))
			if (f.getFirst_name().equals("Ivan")) return f;
		throw new AssertionError("Ivan is gone");
	}

	@Test
	public void birthdaysAreKeptAndARefreshKeepsWhatWasAnnounced() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Four kinds of bdate: a full date, a day.month without a year, an empty string, and one
		// with a non-numeric day.
		JSONArray friends = new JSONArray("[{\"id\":\"1\",\"first_name\":\"Ivan\",\"bdate\":\"12.4.1990\"},"
				+ "{\"id\":\"2\",\"first_name\":\"Maria\",\"bdate\":\"12.4\"},{\"id\":\"3\",\"first_name\":\"Anna\",\"bdate\":\"\"},"
				+ "{\"id\":\"4\",\"first_name\":\"Oleg\",\"bdate\":\"x.4\"}]");
		SocialFriends.save(friends, true, app);
		FriendsSqlWorker worker = new FriendsSqlWorker();
		// Only Ivan and Maria are listed; the empty bdate and "x.4" are not.
		assertEquals(2, worker.loadListByBDate(4, 12).size());

		Friends ivan = ivan(worker);
		// The 2026 mark is saved before the second save, so it is in the database when the refresh
		// runs.
		ivan.addShown(2026, 4, 12);
		worker.saveToDB(ivan);
		// Saving the same list again with false must not erase Ivan's mark.
		SocialFriends.save(friends, false, app);
		assertTrue(ivan(worker).wasShown(2026, 4, 12));
		// The mark is stored per year, so 2027 is still unshown.
		assertTrue(!ivan(worker).wasShown(2027, 4, 12));

		// An empty array saved with true leaves no friends on that date.
		SocialFriends.save(new JSONArray(), true, app);
		assertEquals(0, worker.loadListByBDate(4, 12).size());
	}
}
