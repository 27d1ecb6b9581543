/*
 * Part of the small working replacements for the app's own servers (stubs/servers): an HTTP
 * server on this machine whose requests carry "json=" and a JSON object, and whose answers are
 * JSON. It logs each exchange to its log file.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public abstract class HttpJsonServer {
	private final HttpServer server;
	private final String logFile;

	protected HttpJsonServer(int port, String path, String logFile) throws IOException {
		this.logFile = logFile;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(path, this::exchange);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public HttpServer http() {
		return server;
	}

	/** The answer to one request. */
	protected abstract JSONObject answer(JSONObject request) throws Exception;

	protected synchronized void log(String line) {
		System.out.println(getClass().getSimpleName() + ": " + line);
		if (logFile == null) return;
		try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
			out.println(line);
		} catch (IOException e) {
			// the log is only for people to read
		}
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toString("UTF-8");
	}

	/** The JSON of a body "json={...}", plain or form-encoded. */
	static JSONObject body(String text) throws Exception {
		String json = text.startsWith("json=") ? text.substring(5) : text;
		if (json.startsWith("%7B")) json = URLDecoder.decode(json, "UTF-8");
		return new JSONObject(json);
	}

	private void exchange(HttpExchange ex) throws IOException {
		JSONObject reply;
		int status = 200;
		try {
			String text = read(ex.getRequestBody());
			JSONObject request = body(text);
			reply = answer(request);
			String seen = request.toString();
			log("<- " + (seen.length() > 400 ? seen.substring(0, 400) + "..." : seen) + "  -> " + reply);
		} catch (Exception e) {
			status = 400;
			reply = new JSONObject();
			log("bad request: " + e);
		}
		send(ex, status, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
	}

	static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
