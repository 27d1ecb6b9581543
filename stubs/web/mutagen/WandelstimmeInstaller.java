/*
 * Replacement for the Wandelstimme engine's installer (not served): it copies the app's voice
 * presets from assets/presets into the presets folder that the engine reads.
 */
package web.mutagen;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WandelstimmeInstaller {
	private static final String ASSET_PRESETS = "presets";

	public static File getPresetsDir(Context context) {
		return context.getDir("presets", Context.MODE_PRIVATE);
	}

	/** The engine keeps no plug-ins: the folder stays empty. */
	public static File getLadspaDir(Context context) {
		return context.getDir("ladspa", Context.MODE_PRIVATE);
	}

	public static void install(Context context) {
		AssetManager assets = context.getAssets();
		try {
			for (String name : assets.list(ASSET_PRESETS)) {
				try (InputStream in = assets.open(ASSET_PRESETS + "/" + name);
						OutputStream out = new FileOutputStream(new File(getPresetsDir(context), name))) {
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;)
						out.write(buffer, 0, n);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("Couldn't install the voice presets", e);
		}
	}
}
