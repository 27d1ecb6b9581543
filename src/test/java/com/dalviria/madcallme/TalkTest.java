/*
 * With the microphone playing a 300 Hz tone, the voice changer service must step from
 * RECORDING_AUTOSTOP to PLAYING and back to LISTENNING. While it plays, the recorded file must
 * have Chip's pitch and the character must be in its "talking" animation.
 */
package com.dalviria.madcallme;

import static com.dalviria.madcallme.VoiceTesting.CHIP;
import static com.dalviria.madcallme.VoiceTesting.assertPitch;
import static com.dalviria.madcallme.VoiceTesting.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalviria.madcallme.voicechanger.VoicechangerService;
import com.dalviria.madcallme.voicechanger.VoicechangerService.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Talking to the character: it hears, records until silence, answers in its voice, listens again. */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {

	@Test
	public void theCharacterHearsRecordsUntilSilenceAndAnswersInItsVoice() throws Exception {
		try (Phone phone = VoiceTesting.phoneHearingATone()) {
			assertTrue(phone.until(() -> VoicechangerService.getState() == State.RECORDING_AUTOSTOP, 3000));
			// The 12 s limit covers the full recording until silence; the tone behind it lasts 6
			// s.
			assertTrue(phone.until(() -> VoicechangerService.getState() == State.PLAYING, 12000));
			// assertPitch divides the measured frequency by 300 and expects 1.8 ± 0.08, which
			// means about 516 to 564 Hz.
			assertPitch(CHIP, Wav.samples(record(phone)));
			assertEquals("talking", VoiceTesting.animation(phone));
			// After playback the service goes back to listening, so the loop can begin again.
			assertTrue(phone.until(() -> VoicechangerService.getState() == State.LISTENNING, 12000));
		}
	}
}
