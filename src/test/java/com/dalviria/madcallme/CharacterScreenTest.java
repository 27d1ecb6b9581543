package com.dalviria.madcallme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.dalviria.madcallme.screens.RecordScreen;
import com.dalviria.madcallme.screens.SettingsScreen;
import com.dalviria.madcallme.screens.credits.CreditsScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The buttons of the character screen, and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class CharacterScreenTest {

	private Phone phone;

	@Before
	public void open() throws Exception {
		phone = new Phone();
	}

	@After
	public void close() throws Exception {
		phone.close();
	}

	private void started() throws Exception {
		phone.launch();
		phone.waitMs(1000);
	}

	@Test
	public void eachButtonOpensItsScreenAndBackComesHome() throws Exception {
		started();

		phone.tap(376, 80);
		assertTrue(phone.game().getScreen() instanceof SettingsScreen);
		phone.key(KeyEvent.KEYCODE_BACK);
		assertEquals(VoiceChangerGame.SCREEN_CHAR_SELECT_ID, phone.game().getCurrentScreenId());

		phone.tap(82, 78);
		assertTrue(phone.game().getScreen() instanceof CreditsScreen);
		phone.key(KeyEvent.KEYCODE_BACK);
		assertEquals(VoiceChangerGame.SCREEN_CHAR_SELECT_ID, phone.game().getCurrentScreenId());

		phone.tap(82, 758);
		assertTrue(phone.game().getScreen() instanceof RecordScreen);
	}

	@Test
	public void backAsksAndYesClosesTheApp() throws Exception {
		started();

		phone.key(KeyEvent.KEYCODE_BACK);
		assertEquals(phone.activity().getString(R.string.exit_dialog_text), phone.dialogText());
		phone.dialogButton(R.id.button_no);
		assertTrue(!phone.activity().isFinishing());

		phone.key(KeyEvent.KEYCODE_BACK);
		phone.dialogButton(R.id.button_yes);
		assertTrue(phone.activity().isFinishing());
	}
}
