package com.dalviria.madcallme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalviria.madcallme.screens.InfoScreen;
import com.dalviria.madcallme.screens.character.CharSelectScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Phone phone;

	@Before
	public void open() throws Exception {
		phone = new Phone();
	}

	@After
	public void close() throws Exception {
		phone.close();
	}

	@Test
	public void startShowsTheCharacterScreenAndInfoOpensFromIt() throws Exception {
		phone.launch();
		phone.waitMs(1000);

		VoiceChangerGame game = VoiceChangerGame.getInstance();
		assertTrue(game.getScreen() instanceof CharSelectScreen);
		assertEquals(VoiceChangerGame.SCREEN_CHAR_SELECT_ID, game.getCurrentScreenId());

		phone.tap(443, 80);
		assertTrue(game.getScreen() instanceof InfoScreen);
	}
}
