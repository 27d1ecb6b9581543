package com.dalviria.madcallme.network.facebook;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.util.Base64;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Facebook chat's X-FACEBOOK-PLATFORM sign-in: the user name is the application id and the
 * password the access token; the server's challenge is answered with both.
 */
public class SASLXFacebookPlatformMechanism extends SASLMechanism {
	private String apiKey, accessToken;

	public SASLXFacebookPlatformMechanism(SASLAuthentication saslAuthentication) {
		super(saslAuthentication);
	}

	@Override
	protected String getName() {
		return "X-FACEBOOK-PLATFORM";
	}

	@Override
	public void authenticate(String apiKey, String host, String accessToken) throws IOException, XMPPException {
		this.apiKey = apiKey;
		this.accessToken = accessToken;
		getSASLAuthentication().send(new AuthMechanism(getName(), ""));
	}

	@Override
	public void challengeReceived(String challenge) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : new String(Base64.decode(challenge), "UTF-8").split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		String response = "method=" + params.get("method") + "&nonce=" + params.get("nonce") + "&access_token=" + accessToken
				+ "&api_key=" + apiKey + "&call_id=" + System.currentTimeMillis() + "&v=1.0";
		getSASLAuthentication().send(new Response(Base64.encodeBytes(response.getBytes("UTF-8"), Base64.DONT_BREAK_LINES)));
	}
}
