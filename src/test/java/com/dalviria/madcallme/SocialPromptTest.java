/*
 * The first tap on Call asks whether to look at friends' birthdays. Answering No brings a
 * follow-up dialog, whose Yes leads on to WhereToCallScreen. After Back to CharSelectScreen, a
 * second Call must open WhereToCallScreen with no dialog at all, so the prompt is remembered
 * within the same phone session.
 */
package com.dalviria.madcallme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.dalviria.madcallme.screens.character.CharSelectScreen;
import com.dalviria.madcallme.screens.sipcall.WhereToCallScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first Call now offers friends' birthdays; the next one goes straight on. */
@RunWith(RobolectricTestRunner.class)
public class SocialPromptTest {

	@Test
	public void theSocialPromptShowsOnTheFirstCallOnly() throws Exception {
		try (Phone phone = Phone.started()) {
			CallTesting.tap(phone, CallTesting.CALL);
			// dialogText is read right after the tap, so the prompt has to be up at once.
			assertEquals(phone.activity().getString(R.string.social_do_you_want), phone.dialogText());
			phone.dialogButton(R.id.button_no);
			assertEquals(phone.activity().getString(R.string.social_you_can), phone.dialogText());
			phone.dialogButton(R.id.button_yes);
			assertTrue(phone.until(() -> phone.game().getScreen() instanceof WhereToCallScreen, 2000));
			phone.tap(240, 400);

			phone.key(KeyEvent.KEYCODE_BACK);
			assertTrue(phone.until(() -> phone.game().getScreen() instanceof CharSelectScreen, 2000));
			phone.waitMs(500);
			CallTesting.tap(phone, CallTesting.CALL);
			assertTrue(phone.until(() -> phone.game().getScreen() instanceof WhereToCallScreen, 2000));
			// A null dialog is the proof that the prompt is not shown again.
			assertEquals(null, phone.dialog());
		}
	}
}
