/*
 * Small working replacement for the app's SIP server (the default_sip_* settings), run on this
 * machine over UDP: a registrar that takes every REGISTER and a callee that rings, answers
 * each INVITE a moment later and ends calls on CANCEL or BYE. It logs every request it gets,
 * headers included.
 */
package servers;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class SipServer {
	public static final int PORT = 5060;

	/** A request as received: its first line and headers (names in lower case). */
	public static class Request {
		public final String line;
		public final Map<String, String> headers = new LinkedHashMap<String, String>();
		public String state;

		Request(String line) {
			this.line = line;
		}
	}

	private final DatagramSocket socket;
	private final String logFile;
	private final Timer timer = new Timer("sip-answer", true);
	private final List<Request> registers = new ArrayList<Request>();
	private final List<Request> calls = new ArrayList<Request>();
	private long answerDelayMs = 1000;

	public SipServer(String logFile) throws IOException {
		this.logFile = logFile;
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
		Thread thread = new Thread(this::receive, "sip-server");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		timer.cancel();
		socket.close();
	}

	public synchronized List<Request> registers() {
		return new ArrayList<Request>(registers);
	}

	/** The INVITEs, each with its state: ringing, answered, confirmed, cancelled or ended. */
	public synchronized List<Request> calls() {
		return new ArrayList<Request>(calls);
	}

	public synchronized void setAnswerDelay(long ms) {
		answerDelayMs = ms;
	}

	/** The callee hangs up the answered call: a BYE goes to the caller. */
	public synchronized void hangUp(Request call) {
		call.state = "ended";
		String contact = call.headers.get("contact");
		String target = contact.substring(contact.indexOf('<') + 1, contact.indexOf('>'));
		String[] hostPort = target.substring(target.indexOf('@') + 1).split(":");
		String from = call.headers.get("to") + ";tag=" + call.headers.get("to-tag");
		send("BYE " + target + " SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + PORT + ";branch=z9hG4bK" + UUID.randomUUID()
				+ "\r\nFrom: " + from + "\r\nTo: " + call.headers.get("from") + "\r\nCall-ID: " + call.headers.get("call-id")
				+ "\r\nCSeq: 1 BYE\r\n", "", new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])));
	}

	private void receive() {
		byte[] buffer = new byte[16384];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
			} catch (IOException e) {
				return;
			}
			handle(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8), packet.getSocketAddress());
		}
	}

	private synchronized void handle(String message, SocketAddress from) {
		String[] lines = message.split("\r\n");
		if (lines[0].startsWith("SIP/2.0")) return;
		Request r = new Request(lines[0]);
		for (int i = 1; i < lines.length && !lines[i].isEmpty(); i++) {
			int colon = lines[i].indexOf(':');
			if (colon > 0) r.headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
		}
		log(message);
		String method = lines[0].split(" ")[0];
		switch (method) {
		case "REGISTER":
			registers.add(r);
			send(response(r, "200 OK", null) + "Contact: " + r.headers.get("contact") + "\r\nExpires: " + r.headers.get("expires") + "\r\n", "", from);
			break;
		case "INVITE":
			r.state = "ringing";
			r.headers.put("to-tag", UUID.randomUUID().toString().substring(0, 8));
			calls.add(r);
			send(response(r, "100 Trying", null), "", from);
			send(response(r, "180 Ringing", r.headers.get("to-tag")), "", from);
			timer.schedule(new TimerTask() {
				public void run() {
					answer(r, from);
				}
			}, answerDelayMs);
			break;
		case "ACK": {
			Request call = call(r);
			if (call != null && "answered".equals(call.state)) call.state = "confirmed";
			break;
		}
		case "CANCEL": {
			Request call = call(r);
			send(response(r, "200 OK", null), "", from);
			if (call != null && "ringing".equals(call.state)) {
				call.state = "cancelled";
				send(response(call, "487 Request Terminated", call.headers.get("to-tag")), "", from);
			}
			break;
		}
		case "BYE": {
			Request call = call(r);
			if (call != null) call.state = "ended";
			send(response(r, "200 OK", null), "", from);
			break;
		}
		default:
			send(response(r, "501 Not Implemented", null), "", from);
		}
	}

	private synchronized void answer(Request call, SocketAddress to) {
		if (!"ringing".equals(call.state)) return;
		call.state = "answered";
		String sdp = "v=0\r\no=server 0 0 IN IP4 127.0.0.1\r\ns=call\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio 31000 RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\n";
		// The 200 OK goes out once and is not repeated while no ACK comes, as a SIP callee over
		// UDP would do. The SDP names port 31000 for audio, but nothing here sends or receives RTP
		// there.
		send(response(call, "200 OK", call.headers.get("to-tag")) + "Contact: <sip:server@127.0.0.1:" + PORT + ">\r\nContent-Type: application/sdp\r\n", sdp, to);
	}

	private Request call(Request r) {
		for (Request call : calls)
			if (call.headers.get("call-id").equals(r.headers.get("call-id"))) return call;
		return null;
	}

	private static String response(Request r, String status, String toTag) {
		String to = r.headers.get("to");
		if (toTag != null && !to.contains(";tag=")) to += ";tag=" + toTag;
		return "SIP/2.0 " + status + "\r\nVia: " + r.headers.get("via") + "\r\nFrom: " + r.headers.get("from") + "\r\nTo: " + to
				+ "\r\nCall-ID: " + r.headers.get("call-id") + "\r\nCSeq: " + r.headers.get("cseq") + "\r\n";
	}

	private void send(String head, String body, SocketAddress to) {
		byte[] bytes = (head + "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8);
		try {
			socket.send(new DatagramPacket(bytes, bytes.length, to));
		} catch (IOException e) {
			log("send failed: " + e);
		}
	}

	private void log(String text) {
		System.out.println("SipServer: " + text.split("\r\n")[0]);
		if (logFile == null) return;
		try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
			out.println(text.trim());
			out.println();
		} catch (IOException e) {
			// the log is only for people to read
		}
	}
}
