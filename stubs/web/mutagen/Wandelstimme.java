/*
 * Replacement for the native Wandelstimme voice engine (not served): a real, simple voice
 * changer for 16-bit little-endian PCM. It shifts the pitch without changing the length (two
 * read heads on a delay line, cross-faded) and scales the volume, by the parameters its preset
 * gives. A preset is XML read element by element: <preset><pitch>1.6</pitch><gain>1.0</gain></preset>.
 */
package web.mutagen;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Wandelstimme {
	private static String ladspaPath = "";

	private final int numChannels;
	private final int window;
	private float pitch = 1, gain = 1;
	private float newPitch, newGain;
	private final StringBuilder text = new StringBuilder();

	private float[][] delay;
	private int writePos;
	private float readOffset;

	public static void setLadspaPath(String path) {
		ladspaPath = path;
	}

	public static String getLadspaPath() {
		return ladspaPath;
	}

	public Wandelstimme(int numChannels, int sampleRate) {
		this.numChannels = Math.max(1, numChannels);
		// A 40 ms window: long enough for voices, short enough not to echo.
		window = Math.max(64, sampleRate / 25);
		delay = new float[this.numChannels][window * 2];
	}

	/** Starts reading a new preset; until applyPreset the old one stays in use. */
	public void createPreset() {
		newPitch = 1;
		newGain = 1;
	}

	public void onStartElement(String qName) {
		text.setLength(0);
	}

	public void onCharacters(String chars) {
		text.append(chars);
	}

	public void onEndElement(String qName) {
		String value = text.toString().trim();
		try {
			if (qName.equals("pitch")) newPitch = Float.parseFloat(value);
			else if (qName.equals("gain")) newGain = Float.parseFloat(value);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Bad preset value for " + qName + ": " + value);
		}
		text.setLength(0);
	}

	public void applyPreset() {
		if (newPitch <= 0) throw new IllegalArgumentException("pitch must be positive");
		pitch = newPitch;
		gain = newGain;
		delay = new float[numChannels][window * 2];
		writePos = 0;
		readOffset = 0;
	}

	/** Converts the bytes before the buffer's position; the result holds as many bytes. */
	public ByteBuffer convert(ByteBuffer in, int quality, int mode) {
		int frames = in.position() / (2 * numChannels);
		ByteBuffer out = ByteBuffer.allocate(frames * 2 * numChannels).order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer src = in.duplicate().order(ByteOrder.LITTLE_ENDIAN);
		for (int f = 0; f < frames; f++) {
			for (int ch = 0; ch < numChannels; ch++)
				out.putShort(process(ch, src.getShort((f * numChannels + ch) * 2)));
			advance();
		}
		out.flip();
		return out;
	}

	/** What the delay line still holds: one window of output over silence. */
	public ByteBuffer getTail(int quality) {
		ByteBuffer out = ByteBuffer.allocate(window * 2 * numChannels).order(ByteOrder.LITTLE_ENDIAN);
		for (int f = 0; f < window; f++) {
			for (int ch = 0; ch < numChannels; ch++)
				out.putShort(process(ch, (short) 0));
			advance();
		}
		out.flip();
		return out;
	}

	private short process(int ch, short sample) {
		float[] line = delay[ch];
		int size = line.length;
		line[writePos] = sample;
		// Two heads half a window apart, each faded in and out with a triangle.
		float a = readOffset, b = (readOffset + window / 2f) % window;
		float wa = 1 - Math.abs(2 * a / window - 1), wb = 1 - Math.abs(2 * b / window - 1);
		float value = (read(line, writePos - window + a, size) * wa + read(line, writePos - window + b, size) * wb) * gain;
		return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(value)));
	}

	private void advance() {
		writePos = (writePos + 1) % delay[0].length;
		// Each head falls behind or catches up by (1 - pitch) samples per sample.
		readOffset = ((readOffset + pitch - 1) % window + window) % window;
	}

	private static float read(float[] line, float pos, int size) {
		pos = ((pos % size) + size) % size;
		int i = (int) pos;
		float frac = pos - i;
		return line[i] * (1 - frac) + line[(i + 1) % size] * frac;
	}
}
