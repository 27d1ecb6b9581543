/*
 * Feeds AudioRecorder a fake microphone through ShadowAudioRecord: a 300 Hz tone for half a
 * second, then zeros, delivered at real-time speed. The test listens for 400 ms, switches to
 * recording, waits 2 s and stops. By then the listener must have reported sound once and silence
 * once, and the take must be a complete WAV file in the app's files folder. The shared counters
 * are atomic because the recorder calls into the source and the listener from its own thread.
 */
package com.dalviria.madcallme.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** Listening tells of sound once; a recording tells of the silence after it once, and makes a whole WAV file. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {
	/**
	 * read counts the bytes delivered so far, and its half is the index of the next sample. sounds
	 * and silences count calls to the listener.
	 */
	private final AtomicInteger read = new AtomicInteger(), sounds = new AtomicInteger(), silences = new AtomicInteger();

	/** A microphone that hears a 300 Hz tone for the first half second, then silence, in real time. */
	private void microphone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size / 2; i++) {
					// Each read continues the signal from where the last read stopped, so one tone
					// runs across all reads.
					int n = read.get() / 2 + i;
					// 8000 samples at 16000 Hz is half a second of tone, followed by zeros.
					short s = n < 8000 ? (short) (8000 * Math.sin(2 * Math.PI * 300 * n / 16000.0)) : 0;
					data[offset + 2 * i] = (byte) s;
					data[offset + 2 * i + 1] = (byte) (s >> 8);
				}
				// An odd request is rounded down to whole 16-bit samples, and the same count is
				// returned below.
				read.addAndGet(size & ~1);
				try {
					// 16000 samples/s times 2 bytes is 32 bytes per millisecond, so for example a
					// 3200-byte read takes 100 ms.
					Thread.sleep(size / 32);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size & ~1;
			}
		});
	}

	private final IExtAudioRecorderListener listener = new IExtAudioRecorderListener() {
		public void hasSound() {
			sounds.incrementAndGet();
		}

		public void noSound() {
			silences.incrementAndGet();
		}

		// Errors are ignored here; the result is judged only by the counts and the file.
		public void error(Exception ex) {
		}
	};

	@Test
	public void soundIsToldOnceAndTheSilenceAfterItEndsATake() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		microphone();
		AudioRecorder recorder = new AudioRecorder("take.wav");
		recorder.startListening(listener, false);
		// 400 ms is still within the tone, so listening has already heard sound before the
		// recording begins.
		Thread.sleep(400);
		recorder.startRecording(app, listener, false);
		// The tone ends at about 500 ms and the remaining ~1.9 s is silence, enough to report
		// silence before stop.
		Thread.sleep(2000);
		recorder.stop();

		assertEquals(1, sounds.get());
		assertEquals(1, silences.get());
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(AudioRecorder.getFileByName(app, "take.wav").toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(wav.array(), 0, 4));
		// The RIFF size is the file length minus 8, the sample rate is at byte 24 and the data
		// size at byte 40 is the length minus 44, so all of the recorded data is accounted for.
		assertEquals(wav.capacity() - 8, wav.getInt(4));
		assertEquals(16000, wav.getInt(24));
		assertEquals(wav.capacity() - 44, wav.getInt(40));
		// The take starts with what listening heard last: the tone.
		assertTrue(Math.abs(wav.getShort(44 + 2 * 100)) > 0);
		// The same take must be found as a file in the app's files folder.
		assertTrue(new File(app.getFilesDir(), "take.wav").isFile());
	}
}
