/*
 * Starts the replacements of the app's servers on this machine (stubs/servers), with their
 * logs and files under the given folder.
 */
package servers;

import java.io.File;
import java.io.IOException;

public class Servers {
	public final DataServer data;
	public final MediaServer media;
	public final SipServer sip;
	public final TwitterSignIn twitter;

	private static Servers running;

	private Servers(File dir) throws IOException {
		dir.mkdirs();
		data = new DataServer(new File(dir, "data-server.log").getPath());
		media = new MediaServer(new File(dir, "media"), new File(dir, "media-server.log").getPath());
		sip = new SipServer(new File(dir, "sip-server.log").getPath());
		twitter = new TwitterSignIn();
		// The app reaches the media server through this setting.
		System.setProperty("madcallme.media_server", MediaServer.URL);
	}

	public void stop() {
		data.stop();
		media.stop();
		sip.stop();
		twitter.stop();
	}

	/** Starts the servers afresh, stopping those this process started before. */
	public static synchronized Servers start(File dir) throws IOException {
		if (running != null) running.stop();
		running = new Servers(dir);
		return running;
	}
}
