package com.dalviria.madcallme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		phone.key(android.view.KeyEvent.KEYCODE_BACK);
		return phone;
	}

	/** "Post me": records a 3 s message, which opens the send/share screen. A tap puts the first visit's help away. */
	static void recordAMessage(Phone phone) throws Exception {
		phone.tap(82, 758);
		phone.tap(240, 400);
		phone.tap(240, 671);
		phone.waitMs(3000);
		phone.tap(240, 671);
		assertTrue(phone.until(() -> phone.game().getScreen() instanceof com.dalviria.madcallme.screens.SelectMethodScreen, 2000));
		phone.waitMs(300);
	}

	/** The animation the character on screen plays. */
	static String animation(Phone phone) throws Exception {
		java.lang.reflect.Field f = com.dalviria.madcallme.screens.character.CharacterView.class.getDeclaredField("mCharacterView");
		f.setAccessible(true);
		Object view = f.get(phone.game().getCurrentCharacterView());
		return (String) view.getClass().getMethod("getCurrentAnimation").invoke(view);
	}

	static File record(Phone phone) {
		return new File(VoicechangerService.getRecordPath(phone.activity()));
	}

	static void assertPitch(double expected, short[] samples) {
		assertEquals(expected, Wav.frequency(samples, RATE) / 300, 0.08);
	}
}
