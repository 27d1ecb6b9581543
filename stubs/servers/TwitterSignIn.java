/*
 * Plain stand-in for Twitter's OAuth 1.0a sign-in, run on this machine at the URLs of the
 * twitter_*_url settings: request token, authorize (which the user is taken to in the browser,
 * and which signs in at once and sends the browser back to the app's callback), access token.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TwitterSignIn {
	public static final int PORT = 8093;

	private final HttpServer server;
	/** request token -> {secret, callback, verifier}; access token -> secret. */
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	private final Map<String, String> accessTokens = new HashMap<String, String>();

	public TwitterSignIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/oauth/", this::exchange);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized boolean isAccessToken(String token, String secret) {
		return secret != null && secret.equals(accessTokens.get(token));
	}

	/** The oauth_* parameters of the Authorization header and the query. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String query = ex.getRequestURI().getRawQuery();
		String all = (auth == null ? "" : auth.replaceFirst("^OAuth\\s*", "").replace("\"", "").replace(", ", ",")) + ","
				+ (query == null ? "" : query.replace('&', ','));
		for (String pair : all.split(",")) {
			String[] kv = pair.trim().split("=", 2);
			if (kv.length == 2) p.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		return p;
	}

	private synchronized void exchange(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = params(ex);
		String token = p.get("oauth_token");
		if (path.endsWith("/request_token") && p.containsKey("oauth_consumer_key")) {
			String newToken = UUID.randomUUID().toString(), secret = UUID.randomUUID().toString();
			requestTokens.put(newToken, new String[] { secret, p.get("oauth_callback"), null });
			reply(ex, "oauth_token=" + newToken + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
		} else if (path.endsWith("/authorize") && requestTokens.containsKey(token)) {
			String[] t = requestTokens.get(token);
			t[2] = UUID.randomUUID().toString();
			ex.getResponseHeaders().set("Location", t[1] + "?oauth_token=" + token + "&oauth_verifier=" + t[2]);
			ex.sendResponseHeaders(302, -1);
			ex.close();
		} else if (path.endsWith("/access_token") && requestTokens.containsKey(token)
				&& p.get("oauth_verifier") != null && p.get("oauth_verifier").equals(requestTokens.get(token)[2])) {
			requestTokens.remove(token);
			String access = UUID.randomUUID().toString(), secret = UUID.randomUUID().toString();
			accessTokens.put(access, secret);
			reply(ex, "oauth_token=" + access + "&oauth_token_secret=" + secret + "&user_id=1&screen_name=caller");
		} else {
			ex.sendResponseHeaders(401, -1);
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, String body) throws IOException {
		HttpJsonServer.send(ex, 200, body.getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded");
	}
}
