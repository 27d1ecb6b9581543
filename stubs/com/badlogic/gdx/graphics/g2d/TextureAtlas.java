/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Regions of page images, read from a TexturePacker pack file: a page starts with its image
 * name and "key: value" lines, then each region is a name followed by indented "key: value"
 * lines (rotate, xy, size, orig, offset, index); a blank line starts the next page.
 */
public class TextureAtlas {
	public static class AtlasRegion extends TextureRegion {
		public String name;
		public int index;
		public float offsetX, offsetY;
		public int packedWidth, packedHeight;
		public int originalWidth, originalHeight;
		public boolean rotate;

		AtlasRegion(Texture texture, int x, int y, int width, int height) {
			super(texture, x, y, width, height);
			packedWidth = width;
			packedHeight = height;
		}
	}

	private final List<Texture> pages = new ArrayList<Texture>();
	private final List<AtlasRegion> regions = new ArrayList<AtlasRegion>();

	public TextureAtlas(String internalPackFile) {
		this(Gdx.files.internal(internalPackFile));
	}

	public TextureAtlas(FileHandle packFile) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(packFile.read()));
		try {
			Texture page = null;
			AtlasRegion region = null;
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty()) {
					page = null;
					region = null;
				} else if (page == null) {
					page = new Texture(packFile.sibling(line.trim()));
					pages.add(page);
				} else if (!line.contains(":")) {
					region = new AtlasRegion(page, 0, 0, 0, 0);
					region.name = line.trim();
					regions.add(region);
				} else if (region != null) {
					readValue(region, line);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("Couldn't read atlas " + packFile.path(), e);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
	}

	private static void readValue(AtlasRegion region, String line) {
		int colon = line.indexOf(':');
		String key = line.substring(0, colon).trim();
		String[] v = line.substring(colon + 1).split(",");
		int a = v.length > 0 && !key.equals("rotate") ? Integer.parseInt(v[0].trim()) : 0;
		int b = v.length > 1 ? Integer.parseInt(v[1].trim()) : 0;
		if (key.equals("rotate")) {
			region.rotate = Boolean.parseBoolean(v[0].trim());
		} else if (key.equals("xy")) {
			region.setRegion(a, b, region.regionWidth, region.regionHeight);
		} else if (key.equals("size")) {
			region.setRegion(region.regionX, region.regionY, a, b);
			region.packedWidth = a;
			region.packedHeight = b;
		} else if (key.equals("orig")) {
			region.originalWidth = a;
			region.originalHeight = b;
		} else if (key.equals("offset")) {
			region.offsetX = a;
			region.offsetY = b;
		} else if (key.equals("index")) {
			region.index = a;
		}
	}

	/** The first region of that name, or null. */
	public AtlasRegion findRegion(String name) {
		for (AtlasRegion region : regions)
			if (region.name.equals(name)) return region;
		return null;
	}

	public void dispose() {
		for (Texture page : pages)
			page.dispose();
		pages.clear();
	}
}
