/*
 * Checks that a swipe on the character screen and a pick from the all-voices list each change the
 * remembered character id. It also checks that the picked character's voice is what the voice
 * service records and plays.
 */
package com.dalviria.madcallme;

import static com.dalviria.madcallme.VoiceTesting.KITTY;
import static com.dalviria.madcallme.VoiceTesting.record;
import static com.dalviria.madcallme.VoiceTesting.assertPitch;
import static org.junit.Assert.assertTrue;

import com.dalviria.madcallme.voicechanger.VoicechangerService;
import com.dalviria.madcallme.voicechanger.VoicechangerService.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Picking another character by a swipe or from "all voices": its voice goes to the voice service and it is remembered. */
@RunWith(RobolectricTestRunner.class)
public class PickCharacterTest {

	@Test
	public void aCharacterPickedBySwipeOrFromAllVoicesGetsItsVoiceAndIsRemembered() throws Exception {
		try (Phone phone = VoiceTesting.phoneHearingATone()) {
			// A right-to-left swipe across the middle of the screen moves on to the character
			// stored as id 1.
			phone.swipe(400, 400, 100, 400);
			assertTrue(phone.until(() -> AuthorizationCurrent.loadLastSelectedCharecterId() == 1, 5000));
			phone.waitMs(500);

			// These two taps open the list of all voices and pick the one stored as id 2.
			phone.tap(398, 758);
			phone.waitMs(500);
			phone.tap(250, 750);
			assertTrue(phone.until(() -> AuthorizationCurrent.loadLastSelectedCharecterId() == 2, 5000));
			// The new voice starts a take that stops by itself and then plays; the recorded take
			// must have the KITTY pitch.
			assertTrue(phone.until(() -> VoicechangerService.getState() == State.RECORDING_AUTOSTOP, 5000));
			assertTrue(phone.until(() -> VoicechangerService.getState() == State.PLAYING, 12000));
			assertPitch(KITTY, Wav.samples(record(phone)));
		}
	}
}
