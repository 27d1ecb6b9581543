package com.dalviria.madcallme.voicechanger;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a WAV file (16 kHz, mono, 16-bit), through the character's
 * voice when asked. Listening only waits for sound; a recording says when silence has
 * followed the sound. The listener is called on the capture thread.
 */
public class AudioRecorder {
	public static final int SAMPLE_RATE = 16000;
	private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
	/** RMS level of a 16-bit chunk that counts as sound. */
	private static final double SOUND_LEVEL = 1000;
	/** Silence after sound that ends a take. */
	private static final int SILENCE_BYTES = BYTES_PER_SECOND;
	/** What was heard just before a recording starts goes into it, so the first word is whole. */
	private static final int PRE_ROLL_BYTES = BYTES_PER_SECOND / 2;
	private static final int CHUNK_BYTES = BYTES_PER_SECOND / 50;
	private static final int WAV_HEADER_BYTES = 44;

	private final String fileName;
	private AudioRecord audioRecord;
	private Thread captureThread;
	private IExtAudioRecorderListener listener;
	private RandomAccessFile file;
	private boolean convert;
	private boolean soundHeard, silenceTold;
	private long silentBytes;
	private final byte[] preRoll = new byte[PRE_ROLL_BYTES];
	private int preRollLength;

	public AudioRecorder(String fileName) {
		this.fileName = fileName;
	}

	public static File getFileByName(Context context, String fileName) {
		return new File(context.getFilesDir(), fileName);
	}

	/** Loads the character's voice preset for the recordings that convert. */
	public void setCharecter(Context context, String preset) throws Exception {
		WandelstimmeHelper.setPreset(context, 1, SAMPLE_RATE, preset);
	}

	/** Waits for sound and tells hasSound once; nothing is written. */
	public synchronized void startListening(IExtAudioRecorderListener listener, boolean convert) throws IOException {
		closeFile();
		this.listener = listener;
		this.convert = convert;
		soundHeard = false;
		preRollLength = 0;
		startCapture();
	}

	/** Records into the file, starting with what listening heard last. */
	public synchronized void startRecording(Context context, IExtAudioRecorderListener listener, boolean convert) throws IOException {
		closeFile();
		this.listener = listener;
		this.convert = convert;
		File wav = getFileByName(context, fileName);
		wav.delete();
		file = new RandomAccessFile(wav, "rw");
		file.write(new byte[WAV_HEADER_BYTES]);
		silenceTold = false;
		silentBytes = 0;
		// Sound heard while listening is what started this recording.
		if (preRollLength > 0) write(preRoll, preRollLength);
		preRollLength = 0;
		startCapture();
	}

	/** Stops the microphone and completes the file. */
	public void stop() throws IOException {
		Thread thread;
		synchronized (this) {
			thread = captureThread;
			captureThread = null;
		}
		if (thread != null) {
			thread.interrupt();
			try {
				thread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		synchronized (this) {
			if (audioRecord != null) {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			}
			closeFile();
		}
	}

	private void startCapture() throws IOException {
		if (captureThread != null) return;
		int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(min, CHUNK_BYTES * 4));
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			audioRecord.release();
			audioRecord = null;
			throw new IOException("The microphone is busy");
		}
		audioRecord.startRecording();
		final AudioRecord source = audioRecord;
		captureThread = new Thread(() -> capture(source), "audio-recorder");
		captureThread.start();
	}

	private void capture(AudioRecord source) {
		byte[] chunk = new byte[CHUNK_BYTES];
		while (!Thread.currentThread().isInterrupted()) {
			int n = source.read(chunk, 0, chunk.length);
			if (n <= 0) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
				continue;
			}
			try {
				take(chunk, n);
			} catch (IOException e) {
				IExtAudioRecorderListener l = listener;
				if (l != null) l.error(e);
				return;
			}
		}
	}

	private synchronized void take(byte[] chunk, int n) throws IOException {
		boolean sound = level(chunk, n) >= SOUND_LEVEL;
		if (file == null) {
			keepPreRoll(chunk, n);
			if (sound && !soundHeard) {
				soundHeard = true;
				listener.hasSound();
			}
			return;
		}
		write(chunk, n);
		if (sound) {
			soundHeard = true;
			silentBytes = 0;
		} else if (soundHeard) {
			silentBytes += n;
			if (silentBytes >= SILENCE_BYTES && !silenceTold) {
				silenceTold = true;
				listener.noSound();
			}
		}
	}

	private void write(byte[] data, int n) throws IOException {
		if (convert) {
			byte[] changed = WandelstimmeHelper.convertBytes(data, n);
			// Without a preset the input comes back whole, so only its first n bytes count.
			file.write(changed, 0, changed == data ? n : changed.length);
		} else {
			file.write(data, 0, n);
		}
	}

	private void keepPreRoll(byte[] chunk, int n) {
		if (n >= PRE_ROLL_BYTES) {
			System.arraycopy(chunk, n - PRE_ROLL_BYTES, preRoll, 0, PRE_ROLL_BYTES);
			preRollLength = PRE_ROLL_BYTES;
			return;
		}
		int keep = Math.min(preRollLength, PRE_ROLL_BYTES - n);
		System.arraycopy(preRoll, preRollLength - keep, preRoll, 0, keep);
		System.arraycopy(chunk, 0, preRoll, keep, n);
		preRollLength = keep + n;
	}

	private static double level(byte[] pcm, int n) {
		double sum = 0;
		int samples = n / 2;
		for (int i = 0; i < samples; i++) {
			short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
			sum += (double) s * s;
		}
		return samples == 0 ? 0 : Math.sqrt(sum / samples);
	}

	/** Adds the voice's tail, then writes the WAV header with the final sizes. */
	private void closeFile() throws IOException {
		if (file == null) return;
		try {
			if (convert) {
				byte[] tail = WandelstimmeHelper.getTail();
				file.write(tail);
			}
			int dataBytes = (int) file.length() - WAV_HEADER_BYTES;
			file.seek(0);
			file.write(wavHeader(dataBytes));
		} finally {
			file.close();
			file = null;
		}
	}

	private static byte[] wavHeader(int dataBytes) {
		java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(WAV_HEADER_BYTES).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		h.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVE".getBytes());
		h.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE)
				.putInt(BYTES_PER_SECOND).putShort((short) 2).putShort((short) 16);
		h.put("data".getBytes()).putInt(dataBytes);
		return h.array();
	}
}
