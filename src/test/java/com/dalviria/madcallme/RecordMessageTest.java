/*
 * Walks the record-a-message flow on a phone whose microphone hears a tone. A 1 s take brings up
 * the short_period dialog. A 20 s take leads to the method screen and carries the CHIP pitch. The
 * take then plays from the play screen until the service is idle, at which point the play-again
 * button shows. Taps are screen pixels on the 480 by 800 phone.
 */
package com.dalviria.madcallme;

import static com.dalviria.madcallme.VoiceTesting.CHIP;
import static com.dalviria.madcallme.VoiceTesting.assertPitch;
import static com.dalviria.madcallme.VoiceTesting.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalviria.madcallme.screens.PlayScreen;
import com.dalviria.madcallme.screens.SelectMethodScreen;
import com.dalviria.madcallme.voicechanger.VoicechangerService;
import com.dalviria.madcallme.voicechanger.VoicechangerService.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "Post me": Back puts the help away; a take under 2 s is refused; a longer one is kept in the voice and plays back whole. */
@RunWith(RobolectricTestRunner.class)
public class RecordMessageTest {

	/**
	 * Reads the play screen's private start button by reflection; it throws if the current screen
	 * is not a PlayScreen.
	 */
	private static com.badlogic.gdx.scenes.scene2d.ui.Button playAgain(Phone phone) throws Exception {
		java.lang.reflect.Field f = PlayScreen.class.getDeclaredField("mStartButton");
		f.setAccessible(true);
		return (com.badlogic.gdx.scenes.scene2d.ui.Button) f.get(phone.game().getScreen());
	}

	@Test
	public void aShortTakeIsRefusedALongerOneIsKeptAndPlaysBack() throws Exception {
		try (Phone phone = VoiceTesting.phoneHearingATone()) {
			phone.tap(82, 758);
			phone.key(android.view.KeyEvent.KEYCODE_BACK);
			assertTrue(phone.game().getScreen() instanceof com.dalviria.madcallme.screens.RecordScreen);
			// The same button starts and stops a take.
			phone.tap(240, 671);
			// A 1 s take is under the 2 s minimum.
			phone.waitMs(1000);
			phone.tap(240, 671);
			assertEquals(phone.activity().getString(R.string.short_period), phone.dialogText());
			phone.dialogButton(R.id.button_yes);

			phone.tap(240, 671);
			// 20 s of tone stays under the take's 30 s limit.
			phone.waitMs(20000);
			phone.tap(240, 671);
			assertTrue(phone.until(() -> phone.game().getScreen() instanceof SelectMethodScreen, 2000));
			assertPitch(CHIP, Wav.samples(record(phone)));

			phone.waitMs(500);
			phone.tap(240, 233);
			assertTrue(phone.game().getScreen() instanceof PlayScreen);
			assertTrue(phone.until(() -> VoicechangerService.getState() == State.PLAYING, 2000));
			// The take's 30 s limit, which ran out during playback, does not cut it short.
			assertFalse(phone.until(() -> VoicechangerService.getState() == State.IDDLE, 18000));
			// Together with the 18 s before, playback must end between 18 and 22 s after it began,
			// which fits the 20 s take.
			assertTrue(phone.until(() -> VoicechangerService.getState() == State.IDDLE, 4000));
			phone.waitMs(100);
			// visible is read as the scene2d actor's field.
			assertTrue(playAgain(phone).visible);
		}
	}
}
