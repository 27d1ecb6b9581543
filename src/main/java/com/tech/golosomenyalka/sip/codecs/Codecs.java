package com.tech.golosomenyalka.sip.codecs;

/** The audio codecs the engine offers: G.711 u-law and A-law at 8 kHz. */
public class Codecs {
	private static final int[] PAYLOAD_TYPES = { 0, 8 };
	private static final String[] NAMES = { "PCMU", "PCMA" };

	private static String sdpFormats;

	/** Builds the codec list that calls offer, once. */
	public static synchronized void check() {
		if (sdpFormats != null) return;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < PAYLOAD_TYPES.length; i++)
			sb.append("a=rtpmap:").append(PAYLOAD_TYPES[i]).append(' ').append(NAMES[i]).append("/8000\r\n");
		sdpFormats = sb.toString();
	}

	/** The payload types for an SDP media line, e.g. "0 8". */
	public static String payloadTypes() {
		StringBuilder sb = new StringBuilder();
		for (int type : PAYLOAD_TYPES)
			sb.append(sb.length() > 0 ? " " : "").append(type);
		return sb.toString();
	}

	/** The rtpmap attribute lines for an SDP body. */
	public static String rtpmaps() {
		check();
		return sdpFormats;
	}
}
