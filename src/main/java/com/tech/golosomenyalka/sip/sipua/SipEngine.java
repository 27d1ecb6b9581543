/*
 * Runs a small SIP user agent over one UDP socket. StartEngine reads server, domain, port and user
 * from the default preferences, opens the socket, starts a daemon receiver thread, resolves the
 * server and registers. Requests are built on the caller's thread but sent by a single-thread
 * executor, which also does the DNS lookup, so they go out after the pending lookup in queue
 * order. They are dropped while no server address is known. One call's ids, tags and CSeq are
 * guarded by the object's lock, which the public call methods and the receiver's handle both take.
 * Each state change goes to Receiver.onState.
 */
package com.tech.golosomenyalka.sip.sipua;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tech.golosomenyalka.VoiceChangerVCHeaders;
import com.tech.golosomenyalka.sip.codecs.Codecs;
import com.tech.golosomenyalka.sip.sipua.ui.Receiver;
import com.tech.golosomenyalka.vk_sip.VCHeaders;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A SIP user agent over UDP (RFC 3261): it registers with the server from the SIP
 * preferences, places one call at a time with the voice-changer headers, and ends it.
 */
public class SipEngine {
	public static final int STATE_IDLE = 0;
	public static final int STATE_OUTGOING = 1;
	public static final int STATE_INCALL = 2;
	public static final int STATE_HOLD = 3;
	public static final int STATE_MICROPHONE_BUSY = 4;

	private static final String TAG = "SipEngine";
	/**
	 * The audio port offered in the SDP body of every INVITE.
	 */
	private static final int RTP_PORT = 21000;

	private final Random random = new Random();
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	private Context context;
	private DatagramSocket socket;
	private Thread receiver;
	/**
	 * Written on the executor thread and read by send's tasks. It stays null until a lookup
	 * succeeds, and while it is null nothing is transmitted.
	 */
	private volatile InetSocketAddress server;
	/**
	 * Stays at loopback until updateDNS learns the interface that faces the server.
	 */
	private volatile String localIp = "127.0.0.1";
	private String serverHost, domain, user;
	private int port;
	/**
	 * One Call-ID and From tag serve the whole life of the engine, so each REGISTER refresh renews
	 * the same registration. registerCSeq is incremented before use, so the first one is 1.
	 */
	private final String registerCallId = newId(), registerTag = newId();
	private int registerCSeq;

	// The call in progress.
	private volatile int state = STATE_IDLE;
	private String callId, fromTag, toTag, inviteBranch, target, preset;
	private int callCSeq;

	public synchronized void StartEngine(Context context) {
		this.context = context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		serverHost = prefs.getString("server", "");
		domain = prefs.getString("domain", serverHost);
		// parseInt throws on a non-numeric port preference, and it does so before any socket is
		// opened.
		port = Integer.parseInt(prefs.getString("port", "5060"));
		user = prefs.getString("username", "");
		if (user.length() == 0) user = prefs.getString("ext_username", "");
		try {
			socket = new DatagramSocket();
			// The 500 ms timeout wakes the receiver loop regularly, so it can notice that its
			// socket was closed.
			socket.setSoTimeout(500);
		} catch (IOException e) {
			Log.e(TAG, "No SIP socket", e);
			return;
		}
		// The receiver is bound to this socket object, not to the field. After halt clears the
		// field, it keeps reading until that socket closes.
		final DatagramSocket own = socket;
		receiver = new Thread(() -> receive(own), "sip-receiver");
		receiver.setDaemon(true);
		receiver.start();
		updateDNS();
		registerMore();
	}

	/** Looks the server's address up again. */
	public void updateDNS() {
		sender.execute(() -> {
			try {
				InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(serverHost), port);
				// The address this host reaches the server from, for Via, Contact and SDP.
				try (DatagramSocket probe = new DatagramSocket()) {
					probe.connect(address);
					// Connecting a UDP socket sends nothing. It only makes the OS choose a route,
					// so getLocalAddress gives the outward interface.
					localIp = probe.getLocalAddress().getHostAddress();
				}
				server = address;
			} catch (IOException e) {
				Log.e(TAG, "Unknown SIP server " + serverHost, e);
			}
		});
	}

	/** Renews the registration. */
	public void registerMore() {
		// 3600 seconds; halt sends the same request with 0 to remove the binding.
		register(3600);
	}

	private void register(int expires) {
		String request = "REGISTER sip:" + domain + " SIP/2.0\r\n" + via(newBranch())
				+ "From: <sip:" + user + "@" + domain + ">;tag=" + registerTag + "\r\n"
				+ "To: <sip:" + user + "@" + domain + ">\r\n"
				+ "Call-ID: " + registerCallId + "\r\n"
				+ "CSeq: " + (++registerCSeq) + " REGISTER\r\n"
				+ contact() + "Expires: " + expires + "\r\n" + vcHeaders(null);
		send(request, "");
	}

	/** Unregisters and stops the engine; StartEngine starts it again. */
	public synchronized void halt() {
		if (socket == null) return;
		// The unregister is queued on the executor before the close task, so it is sent while the
		// socket is still open.
		register(0);
		final DatagramSocket own = socket;
		// With the field cleared, later sends return without queuing and callWithDefaltExt
		// refuses.
		socket = null;
		sender.execute(own::close);
	}

	/** Calls the number through the server, with the preset that changes the voice. */
	public synchronized boolean callWithDefaltExt(String number, String presetCode) {
		// Only one call at a time. Any state other than idle, or a halted engine, returns false
		// without sending anything.
		if (state != STATE_IDLE || socket == null) return false;
		callId = newId();
		fromTag = newId();
		// toTag stays null until a final response arrives, and dialogHeaders leaves it out until
		// then.
		toTag = null;
		inviteBranch = newBranch();
		target = "sip:" + number + "@" + domain;
		preset = presetCode;
		// The INVITE, its CANCEL and the ACKs share CSeq 1. Only BYE takes the next number.
		callCSeq = 1;
		setState(STATE_OUTGOING);
		// Read once, so the o= and c= lines carry the same address even if updateDNS changes it
		// meanwhile.
		String ip = localIp;
		// With the two codecs the media line reads "m=audio 21000 RTP/AVP 0 8", followed by one
		// rtpmap line for each codec.
		String sdp = "v=0\r\no=" + user + " 0 0 IN IP4 " + ip + "\r\ns=call\r\nc=IN IP4 " + ip + "\r\nt=0 0\r\n"
				+ "m=audio " + RTP_PORT + " RTP/AVP " + Codecs.payloadTypes() + "\r\n" + Codecs.rtpmaps();
		send("INVITE " + target + " SIP/2.0\r\n" + via(inviteBranch) + dialogHeaders(false)
				+ "CSeq: " + callCSeq + " INVITE\r\n" + contact() + vcHeaders(preset)
				+ "Content-Type: application/sdp\r\n", sdp);
		return true;
	}

	/** Ends the call: a BYE once answered, a CANCEL while it rings. */
	public synchronized void rejectcall() {
		if (state == STATE_INCALL || state == STATE_HOLD) {
			send("BYE " + target + " SIP/2.0\r\n" + via(newBranch()) + dialogHeaders(true)
					+ "CSeq: " + (++callCSeq) + " BYE\r\n", "");
		} else if (state == STATE_OUTGOING) {
			// A CANCEL reuses the INVITE's branch and CSeq number so the server matches it to the
			// pending transaction. It carries no To tag.
			send("CANCEL " + target + " SIP/2.0\r\n" + via(inviteBranch) + dialogHeaders(false)
					+ "CSeq: " + callCSeq + " CANCEL\r\n", "");
		}
		// The engine goes idle at once, without waiting for the reply. A 2xx that arrives later is
		// ended by rejectAnswered.
		setState(STATE_IDLE);
	}

	/** Loudspeaker for MODE_NORMAL, earpiece otherwise. */
	public void speaker(Context context, int mode) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audio.setMode(mode);
		// Only MODE_NORMAL turns the speakerphone on. Any other mode turns it off.
		audio.setSpeakerphoneOn(mode == AudioManager.MODE_NORMAL);
	}

	public int getState() {
		return state;
	}

	private void setState(int newState) {
		// A repeated state is not reported, so listeners hear each change once.
		if (state == newState) return;
		state = newState;
		// Listeners run on the caller's thread, which can be the receiver thread, while the engine
		// lock is held.
		Receiver.onState(newState);
	}

	private void receive(DatagramSocket own) {
		byte[] buffer = new byte[8192];
		while (!own.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				own.receive(packet);
			} catch (SocketTimeoutException e) {
				continue;
			} catch (IOException e) {
				break;
			}
			// The buffer is reused for every packet, and the packet length limits each decode. A
			// datagram longer than 8192 bytes is cut off.
			handle(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
		}
	}

	private synchronized void handle(String message) {
		String[] lines = message.split("\r\n");
		Map<String, String> headers = new HashMap<String, String>();
		// Parsing starts after the start line and stops at the first empty line, so the body is
		// skipped. A repeated header name keeps its last value.
		for (int i = 1; i < lines.length && lines[i].length() > 0; i++) {
			int colon = lines[i].indexOf(':');
			if (colon > 0) headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
		}
		String cseq = headers.containsKey("cseq") ? headers.get("cseq") : "";
		if (lines[0].startsWith("SIP/2.0 ")) {
			// The status code is the three characters after "SIP/2.0 ", so "SIP/2.0 486 Busy Here"
			// gives 486.
			int code = Integer.parseInt(lines[0].substring(8, 11));
			// Only responses whose CSeq ends in INVITE and whose Call-ID is this call's are used.
			// Responses to REGISTER, BYE and CANCEL are ignored, and so are 1xx responses below.
			if (!cseq.endsWith("INVITE") || !headers.get("call-id").equals(callId)) return;
			// Any final response fixes the remote tag that the ACK and a later BYE must carry.
			if (code >= 200) toTag = tag(headers.get("to"));
			if (code >= 200 && code < 300) {
				// The ACK for a 2xx is its own transaction, so it gets a fresh branch, unlike the
				// ACK for an error response.
				send("ACK " + target + " SIP/2.0\r\n" + via(newBranch()) + dialogHeaders(true)
						+ "CSeq: " + callCSeq + " ACK\r\n", "");
				// If rejectcall has already gone idle, the answered call is ended with a BYE
				// rather than taken.
				if (state == STATE_OUTGOING) setState(STATE_INCALL);
				else if (state == STATE_IDLE) rejectAnswered();
			} else if (code >= 300) {
				// For 3xx to 6xx the ACK belongs to the INVITE transaction, so it reuses
				// inviteBranch.
				send("ACK " + target + " SIP/2.0\r\n" + via(inviteBranch) + dialogHeaders(true)
						+ "CSeq: " + callCSeq + " ACK\r\n", "");
				setState(STATE_IDLE);
			}
		} else if (lines[0].startsWith("BYE ") && callId != null && callId.equals(headers.get("call-id"))) {
			// The 200 OK echoes the BYE's Via, From, To and CSeq so the server can match it to its
			// request.
			send("SIP/2.0 200 OK\r\nVia: " + headers.get("via") + "\r\nFrom: " + headers.get("from") + "\r\nTo: "
					+ headers.get("to") + "\r\nCall-ID: " + callId + "\r\nCSeq: " + cseq + "\r\n", "");
			setState(STATE_IDLE);
		}
	}

	/** An answer that crossed our CANCEL: the call is ended with a BYE. */
	private void rejectAnswered() {
		send("BYE " + target + " SIP/2.0\r\n" + via(newBranch()) + dialogHeaders(true)
				+ "CSeq: " + (++callCSeq) + " BYE\r\n", "");
	}

	private static String tag(String header) {
		int i = header == null ? -1 : header.indexOf(";tag=");
		// For example, "<sip:100@host>;tag=ab12;x=1" gives "ab12". A header without a tag, or a
		// null header, gives null.
		return i < 0 ? null : header.substring(i + 5).split(";")[0];
	}

	private String dialogHeaders(boolean withToTag) {
		return "From: <sip:" + user + "@" + domain + ">;tag=" + fromTag + "\r\n"
				+ "To: <" + target + ">" + (withToTag && toTag != null ? ";tag=" + toTag : "") + "\r\n"
				+ "Call-ID: " + callId + "\r\n";
	}

	private String via(String branch) {
		// rport asks the server to reply to the source port the packet came from. localPort is 0
		// once the engine has halted.
		return "Via: SIP/2.0/UDP " + localIp + ":" + localPort() + ";branch=" + branch + ";rport\r\nMax-Forwards: 70\r\n";
	}

	private String contact() {
		return "Contact: <sip:" + user + "@" + localIp + ":" + localPort() + ">\r\n";
	}

	/** The X-VC-* headers from the stored set; the preset of a call replaces the stored one. */
	private String vcHeaders(String callPreset) {
		// The headers are loaded again for each request, so stored changes apply from the next
		// message.
		VCHeaders h = VoiceChangerVCHeaders.loadVcHeaders();
		// With a stored preset "a" and a call preset "b", only "X-VC-Preset: b" is sent. Any pair
		// whose value is null is left out.
		String[][] pairs = { { "Subscriber", h.X_VC_Subscriber }, { "Preset", callPreset != null ? callPreset : h.X_VC_Preset },
				{ "Password", h.X_VC_Password }, { "Caller", h.X_VC_Caller }, { "AccountId", h.X_VC_AccountId },
				{ "MCC", h.X_VC_MCC }, { "ProductId", h.X_VC_ProductId } };
		StringBuilder sb = new StringBuilder();
		for (String[] pair : pairs)
			if (pair[1] != null) sb.append("X-VC-").append(pair[0]).append(": ").append(pair[1]).append("\r\n");
		return sb.toString();
	}

	private int localPort() {
		DatagramSocket own = socket;
		return own == null ? 0 : own.getLocalPort();
	}

	private void send(final String head, final String body) {
		// The socket is read once. A send after halt is dropped, and a task already queued checks
		// again that its socket is still open.
		final DatagramSocket own = socket;
		if (own == null) return;
		// Content-Length counts UTF-8 bytes, not characters. Each head must end in CRLF because
		// the blank line that follows closes the headers.
		final byte[] bytes = (head + "User-Agent: madcallme\r\nContent-Length: " + body.getBytes(StandardCharsets.UTF_8).length
				+ "\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8);
		sender.execute(() -> {
			InetSocketAddress to = server;
			if (to == null || own.isClosed()) return;
			try {
				own.send(new DatagramPacket(bytes, bytes.length, to));
			} catch (IOException e) {
				Log.e(TAG, "SIP send failed", e);
			}
		});
	}

	private String newId() {
		// Clearing the sign bit leaves a non-negative 63-bit value, written as up to 16 hex
		// digits.
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private String newBranch() {
		// z9hG4bK is the RFC 3261 prefix that marks a branch as unique to each transaction.
		return "z9hG4bK" + newId();
	}
}
