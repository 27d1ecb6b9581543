/*
 * Small working replacement for the app's media server (NetworkModule.SOURCE_MEDIA), run on
 * this machine. create_video stores the uploaded audio and serves it back at the video_url it
 * answers, with the Twitter and Facebook application keys of its settings; share_link keeps
 * the post of a known video where it can be read back.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

public class MediaServer extends HttpJsonServer {
	public static final int PORT = 8092;
	public static final String URL = "http://127.0.0.1:" + PORT + "/vcvm/mobile";
	public static final String TWITTER_CONSUMER_KEY = "madcallme-twitter-key";
	public static final String TWITTER_CONSUMER_SECRET = "madcallme-twitter-secret";
	public static final String FACEBOOK_APPLICATION_ID = "madcallme-facebook-app";

	private final File storage;
	private final List<JSONObject> posts = new ArrayList<JSONObject>();

	public MediaServer(File storage, String logFile) throws IOException {
		super(PORT, "/vcvm/mobile", logFile);
		this.storage = storage;
		storage.mkdirs();
		http().createContext("/vcvm/media/", this::media);
	}

	/** The posts shared so far: target, message, receivers, authentication_data, video_id. */
	public synchronized List<JSONObject> posts() {
		return new ArrayList<JSONObject>(posts);
	}

	private File audio(String videoId) {
		return new File(storage, videoId + ".wav");
	}

	@Override
	protected synchronized JSONObject answer(JSONObject request) throws Exception {
		String method = request.optString("method");
		JSONObject data = request.optJSONObject("data");
		JSONObject reply = new JSONObject().put("method", method);
		if (data == null) return reply.put("result", 1).put("data", "no data");
		switch (method) {
		case "create_video": {
			byte[] audio = Base64.getDecoder().decode(data.optString("audio"));
			if (audio.length == 0) return reply.put("result", 1).put("data", "no audio");
			String videoId = UUID.randomUUID().toString();
			Files.write(audio(videoId).toPath(), audio);
			log("stored " + audio.length + " bytes of " + data.optString("character_id") + " for " + data.optString("user_id"));
			return reply.put("result", 0).put("data", new JSONObject()
					.put("video_id", videoId)
					.put("video_url", "http://127.0.0.1:" + PORT + "/vcvm/media/" + videoId)
					.put("twitter_consumer_key", TWITTER_CONSUMER_KEY)
					.put("twitter_consumer_secret", TWITTER_CONSUMER_SECRET)
					.put("facebook_application_id", FACEBOOK_APPLICATION_ID));
		}
		case "share_link":
			if (!audio(data.optString("video_id")).isFile()) return reply.put("result", 1).put("data", "unknown video");
			posts.add(data);
			return reply.put("result", 0);
		default:
			return reply.put("result", 1).put("data", "unknown method");
		}
	}

	/** GET /vcvm/media/ID: the audio of the video. */
	private void media(HttpExchange ex) throws IOException {
		String id = ex.getRequestURI().getPath().substring("/vcvm/media/".length());
		File file = id.matches("[0-9a-f-]+") ? audio(id) : null;
		if (file == null || !file.isFile()) {
			send(ex, 404, new byte[0], "text/plain");
		} else {
			send(ex, 200, Files.readAllBytes(file.toPath()), "audio/wav");
		}
	}
}
