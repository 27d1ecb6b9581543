/*
 * Opens settings from the character screen and checks the socials checkbox. Clicking the VK button
 * turns it on, makes VK the current social and saves its friends in the app's database. Clicking
 * Odnoklassniki then shows the social_change_social dialog, and No keeps VK. Clicking the checkbox
 * turns socials off.
 */
package com.dalviria.madcallme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.dalviria.madcallme.screens.SettingsScreen;
import com.gallanex.social.common.SocialHelper;
import com.gallanex.social.common.SocialType;
import com.gallanex.social.datasource.SqlHelper;
import com.gallanex.social.datasource.sqlworkers.FriendsSqlWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings: signing in to VK saves the friends and turns socials on; another network asks first; the checkbox turns them off. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void vkSignsInAndSavesFriendsOdnoklassnikiAsksFirstTheCheckboxTurnsOff() throws Exception {
		try (Phone phone = Phone.started()) {
			phone.tap(376, 80);
			assertTrue(phone.game().getScreen() instanceof SettingsScreen);
			// The settings views appear some time after the screen changes, so the test waits for
			// them.
			assertTrue(phone.until(() -> phone.activity().findViewById(R.id.vk) != null, 2000));
			CheckBox on = phone.activity().findViewById(R.id.checkbox_turn_on_socials);
			assertFalse(on.isChecked());

			phone.activity().findViewById(R.id.vk).performClick();
			assertTrue(phone.until(on::isChecked, 3000));
			assertEquals(SocialType.VK, SocialHelper.getCurrentSocial(phone.activity()));
			// The SQL helper is set up here before the friends worker reads the database.
			SqlHelper.initialize(phone.activity());
			// The first friend loaded for the birth-date arguments 4 and 12 must be Ivan, which
			// shows that VK's friends were written.
			assertEquals("Ivan", new FriendsSqlWorker().loadListByBDate(4, 12).get(0).getFirst_name());

			phone.activity().findViewById(R.id.odnoklassniki).performClick();
			phone.waitMs(100);
			assertEquals(phone.activity().getString(R.string.social_change_social), phone.dialogText());
			phone.dialogButton(R.id.button_no);
			assertEquals(SocialType.VK, SocialHelper.getCurrentSocial(phone.activity()));

			on.performClick();
			phone.waitMs(100);
			assertFalse(on.isChecked());
			assertFalse(SocialHelper.isActive(phone.activity()));
		}
	}
}
