package com.dalviria.madcallme;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The program's start: the launcher activity on a 480x800 phone, driven by the script named by
 * -Dstart.script, its microphone hearing the WAV named by -Dstart.mic (see the README).
 * Pictures go to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		String script = System.getProperty("start.script", "start.steps");
		List<String> steps = Files.readAllLines(new File(script).toPath());
		Phone phone = new Phone();
		String mic = System.getProperty("start.mic");
		if (mic != null) phone.speak(new File(mic));
		phone.launch();
		for (String line : steps) {
			String[] step = line.trim().split("\\s+", 2);
			if (step[0].isEmpty() || step[0].startsWith("#")) continue;
			String arg = step.length > 1 ? step[1] : "";
			System.out.println("step: " + line.trim());
			switch (step[0]) {
			case "tap":
				String[] xy = arg.split("\\s+");
				phone.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
				break;
			case "key":
				phone.key(KeyEvent.keyCodeFromString("KEYCODE_" + arg.trim()));
				break;
			case "type":
				phone.type(arg);
				break;
			case "wait":
				phone.waitMs(Long.parseLong(arg.trim()));
				break;
			case "shot":
				phone.shot(new File("target/start/" + arg.trim() + ".png"));
				break;
			default:
				throw new IllegalArgumentException("Unknown step: " + line);
			}
		}
	}
}
