/*
 * Launches the app on a fresh Phone and, after 1 s, expects CharSelectScreen with the matching
 * screen id. The first Back must leave no dialog behind. Each tap on a corner button (Settings,
 * Credits, Record) must switch the screen at once, and Back from Settings or Credits must return
 * to CharSelectScreen.
 */
package com.dalviria.madcallme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.dalviria.madcallme.screens.RecordScreen;
import com.dalviria.madcallme.screens.SettingsScreen;
import com.dalviria.madcallme.screens.credits.CreditsScreen;
import com.dalviria.madcallme.screens.character.CharSelectScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start reaches the character screen, whose help the first Back puts away, whose buttons open their screens, and Back comes home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void theStartShowsTheCharacterScreenWhoseButtonsOpenTheirScreens() throws Exception {
		// A plain new Phone, not Phone.started, so this test sees the first launch including its
		// help.
		try (Phone phone = new Phone()) {
			phone.launch();
			phone.waitMs(1000);
			assertTrue(phone.game().getScreen() instanceof CharSelectScreen);
			assertEquals(VoiceChangerGame.SCREEN_CHAR_SELECT_ID, phone.game().getCurrentScreenId());
			// On the first visit, Back puts the help away rather than opening a dialog.
			phone.key(KeyEvent.KEYCODE_BACK);
			assertEquals(null, phone.dialog());

			// The assertions follow each tap directly, so the screen change must happen within the
			// tap itself.
			phone.tap(376, 80);
			assertTrue(phone.game().getScreen() instanceof SettingsScreen);
			phone.key(KeyEvent.KEYCODE_BACK);
			assertTrue(phone.game().getScreen() instanceof CharSelectScreen);

			phone.tap(82, 78);
			assertTrue(phone.game().getScreen() instanceof CreditsScreen);
			phone.key(KeyEvent.KEYCODE_BACK);
			assertTrue(phone.game().getScreen() instanceof CharSelectScreen);

			// The last tap opens RecordScreen, and the test ends there without pressing Back.
			phone.tap(82, 758);
			assertTrue(phone.game().getScreen() instanceof RecordScreen);
		}
	}
}
