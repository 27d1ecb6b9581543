/*
 * Reads, writes and measures little-endian PCM WAV data for the audio tests. layout walks the RIFF
 * chunks to locate the data chunk and pick up the rate and channel count, and samples, durationMs
 * and read all build on it. write produces a 44-byte header followed by mono 16-bit samples, while
 * tone and frequency generate a sine wave and estimate a pitch.
 */
package com.dalviria.madcallme;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** 16-bit PCM WAV files: their samples and length. */
public class Wav {

	/** The chunk "data" and the format's rate and channels. */
	private static int[] layout(ByteBuffer b) {
		// Chunks start at byte 12, after "RIFF", the size and "WAVE". The defaults stay in place
		// (rate 0, one channel) if no fmt chunk comes before data.
		int rate = 0, channels = 1, pos = 12;
		while (pos + 8 <= b.limit()) {
			String id = new String(new byte[] { b.get(pos), b.get(pos + 1), b.get(pos + 2), b.get(pos + 3) });
			int size = b.getInt(pos + 4);
			if (id.equals("fmt ")) {
				// Inside fmt, the channel count sits 10 bytes from the chunk start (8-byte header
				// plus a 2-byte format code), and the sample rate 12 bytes from it.
				channels = b.getShort(pos + 10);
				rate = b.getInt(pos + 12);
			} else if (id.equals("data")) {
				// Returns {data offset, data length, rate, channels}. The length is clipped to the
				// bytes actually present, so a truncated file does not read past the end.
				return new int[] { pos + 8, Math.min(size, b.limit() - pos - 8), rate, channels };
			}
			// A chunk with an odd size is followed by a pad byte, so the step to the next chunk
			// rounds up to an even number.
			pos += 8 + size + (size & 1);
		}
		throw new IllegalArgumentException("no data chunk");
	}

	public static short[] samples(File wav) throws Exception {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		int[] l = layout(b);
		// One short per two bytes. Stereo samples stay interleaved, left then right.
		short[] s = new short[l[1] / 2];
		for (int i = 0; i < s.length; i++)
			s[i] = b.getShort(l[0] + 2 * i);
		return s;
	}

	public static int durationMs(File wav) throws Exception {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		int[] l = layout(b);
		// Bytes → frames → ms. For example, 192000 bytes of mono 16000 Hz data is 96000 frames,
		// which gives 6000 ms. Integer division truncates, and a rate of 0 throws
		// ArithmeticException.
		return (int) (l[1] / 2L / l[3] * 1000 / l[2]);
	}

	/** Mono 16-bit little-endian PCM at the given rate. */
	public static byte[] read(File wav, int rate) throws Exception {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		int[] l = layout(b);
		int frames = l[1] / 2 / l[3];
		// Output frame count scales with the rate ratio; for example, 44100 frames at 44100 Hz
		// become 16000 frames at 16000 Hz.
		int outFrames = (int) ((long) frames * rate / l[2]);
		ByteBuffer out = ByteBuffer.allocate(outFrames * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < outFrames; i++) {
			// Nearest-earlier frame, with no filtering: output frame i takes source frame
			// i·srcRate/rate.
			int src = (int) ((long) i * l[2] / rate);
			int sum = 0;
			for (int c = 0; c < l[3]; c++)
				sum += b.getShort(l[0] + 2 * (src * l[3] + c));
			// Channels are averaged into one sample, and integer division rounds toward zero.
			out.putShort((short) (sum / l[3]));
		}
		return out.array();
	}

	/** Writes mono 16-bit samples. */
	public static File write(File wav, short[] samples, int rate) throws Exception {
		// A standard 44-byte header. The RIFF size is 36 plus the data bytes, the byte rate is
		// rate·2, the block align is 2 and there are 16 bits per sample, all for mono PCM (format
		// 1).
		ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(samples.length * 2);
		for (short s : samples)
			b.putShort(s);
		// Creates any missing folders; a bare file name with no parent would make getParentFile
		// return null here.
		wav.getParentFile().mkdirs();
		Files.write(wav.toPath(), b.array());
		return wav;
	}

	public static short[] tone(double hz, double seconds, int rate) {
		// seconds·rate samples, truncated, for example 6 s at 16000 Hz gives 96000. The amplitude
		// is 8000, well above the 500 threshold that frequency uses.
		short[] s = new short[(int) (seconds * rate)];
		for (int i = 0; i < s.length; i++)
			s[i] = (short) (8000 * Math.sin(2 * Math.PI * hz * i / rate));
		return s;
	}

	/** The frequency of the loud parts, by their rising zero crossings. */
	public static double frequency(short[] s, int rate) {
		int crossings = 0, loud = 0;
		for (int i = 1; i < s.length; i++) {
			// Only pairs where either sample goes above 500 count toward the length, so silence
			// between sounds does not lower the result.
			if (Math.abs(s[i]) > 500 || Math.abs(s[i - 1]) > 500) loud++;
			// A rising crossing needs one side above 100, so low noise that hovers around zero is
			// not counted.
			if (s[i - 1] < 0 && s[i] >= 0 && (Math.abs(s[i]) > 100 || Math.abs(s[i - 1]) > 100)) crossings++;
		}
		// Crossings per loud pair times the rate; for a 300 Hz tone at 16000 Hz this is about one
		// crossing every 53 pairs, giving about 300. With nothing loud the result is 0.
		return loud == 0 ? 0 : crossings * (double) rate / loud;
	}
}
