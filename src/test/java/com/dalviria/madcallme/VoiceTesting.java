package com.dalviria.madcallme;

import static org.junit.Assert.assertEquals;

import com.dalviria.madcallme.voicechanger.VoicechangerService;

import java.io.File;

/** A phone whose microphone hears a 300 Hz tone, and the pitch a voice gives it. */
class VoiceTesting {
	static final int RATE = 16000;
	/** The presets' pitch: Chip (the first character) and kitty. */
	static final double CHIP = 1.8, KITTY = 1.45;

	static Phone phoneHearingATone() throws Exception {
		Phone phone = new Phone();
		phone.speak(Wav.write(new File("target/test-audio/tone300.wav"), Wav.tone(300, 6, RATE), RATE));
		phone.launch();
		phone.waitMs(1000);
		return phone;
	}

	static File record(Phone phone) {
		return new File(VoicechangerService.getRecordPath(phone.activity()));
	}

	static void assertPitch(double expected, short[] samples) {
		assertEquals(expected, Wav.frequency(samples, RATE) / 300, 0.08);
	}
}
