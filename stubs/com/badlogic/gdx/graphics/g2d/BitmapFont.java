/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A font of glyph images, read from an AngelCode BMFont text file and its one page image.
 * Text is placed with y at the top of the capital letters; y grows upward.
 */
public class BitmapFont {
	public static class TextBounds {
		public float width, height;

		public TextBounds() {
		}

		public void set(TextBounds bounds) {
			width = bounds.width;
			height = bounds.height;
		}
	}

	public enum HAlignment {
		LEFT, CENTER, RIGHT
	}

	private static class Glyph {
		int x, y, width, height, xoffset, yoffset, xadvance;
		TextureRegion region;
	}

	private static final Pattern PAIR = Pattern.compile("(\\w+)=(\"[^\"]*\"|\\S+)");

	private final Map<Character, Glyph> glyphs = new HashMap<Character, Glyph>();
	private final TextureRegion region;
	private final boolean flipped;
	private final Color color = new Color(Color.WHITE);
	private final TextBounds bounds = new TextBounds();
	private float lineHeight, base, capHeight;
	private float scaleX = 1, scaleY = 1;

	public BitmapFont(FileHandle fontFile, boolean flip) {
		// The flip flag is only stored for isFlipped; layout and drawing here always keep y
		// growing upward, unlike libGDX, where a flipped font lays text out with y growing
		// downward.
		flipped = flip;
		String page = null;
		BufferedReader reader = new BufferedReader(new InputStreamReader(fontFile.read()));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				Map<String, String> v = new HashMap<String, String>();
				Matcher m = PAIR.matcher(line);
				while (m.find())
					v.put(m.group(1), m.group(2).replace("\"", ""));
				// Only common, page and char lines are read; kerning lines are skipped, so glyph
				// pairs are never kerned, unlike libGDX, which reads kerning entries and adjusts
				// the advance between such pairs.
				if (line.startsWith("common ")) {
					lineHeight = Integer.parseInt(v.get("lineHeight"));
					base = Integer.parseInt(v.get("base"));
				} else if (line.startsWith("page ")) {
					page = v.get("file");
				} else if (line.startsWith("char ")) {
					Glyph g = new Glyph();
					g.x = Integer.parseInt(v.get("x"));
					g.y = Integer.parseInt(v.get("y"));
					g.width = Integer.parseInt(v.get("width"));
					g.height = Integer.parseInt(v.get("height"));
					g.xoffset = Integer.parseInt(v.get("xoffset"));
					g.yoffset = Integer.parseInt(v.get("yoffset"));
					g.xadvance = Integer.parseInt(v.get("xadvance"));
					glyphs.put((char) Integer.parseInt(v.get("id")), g);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("Couldn't read font " + fontFile.path(), e);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
		if (page == null) throw new RuntimeException("No page in font " + fontFile.path());
		region = new TextureRegion(new Texture(fontFile.sibling(page)));
		for (Glyph g : glyphs.values())
			g.region = new TextureRegion(region.getTexture(), g.x, g.y, g.width, g.height);
		for (char c = 'A'; c <= 'Z'; c++) {
			Glyph g = glyphs.get(c);
			if (g != null) capHeight = Math.max(capHeight, base - g.yoffset);
		}
		if (capHeight == 0) capHeight = base;
	}

	public TextureRegion getRegion() {
		return region;
	}

	public void setScale(float scale) {
		scaleX = scaleY = scale;
	}

	public void setColor(Color color) {
		this.color.set(color.r, color.g, color.b, color.a);
	}

	public void setColor(float r, float g, float b, float a) {
		color.set(r, g, b, a);
	}

	/** A colour packed as libGDX does: ABGR bytes in a float's bits. */
	public void setColor(float packedColor) {
		int abgr = Float.floatToRawIntBits(packedColor);
		color.set((abgr & 0xff) / 255f, ((abgr >>> 8) & 0xff) / 255f, ((abgr >>> 16) & 0xff) / 255f,
				((abgr >>> 24) & 0xfe) / 254f);
	}

	public Color getColor() {
		return color;
	}

	public boolean isFlipped() {
		return flipped;
	}

	/** Below the baseline, so negative. */
	public float getDescent() {
		return -(lineHeight - base) * scaleY;
	}

	public float getLineHeight() {
		return lineHeight * scaleY;
	}

	private float lineWidth(CharSequence str, int start, int end) {
		float width = 0;
		for (int i = start; i < end; i++) {
			Glyph g = glyphs.get(str.charAt(i));
			if (g != null) width += g.xadvance;
		}
		return width * scaleX;
	}

	/** One line; the returned bounds are shared by the next call. */
	public TextBounds getBounds(CharSequence str) {
		bounds.width = lineWidth(str, 0, str.length());
		bounds.height = capHeight * scaleY;
		return bounds;
	}

	private List<int[]> lines(CharSequence str, float wrapWidth) {
		List<int[]> lines = new ArrayList<int[]>();
		int start = 0;
		for (int i = 0; i <= str.length(); i++) {
			if (i == str.length() || str.charAt(i) == '\n') {
				addWrapped(lines, str, start, i, wrapWidth);
				start = i + 1;
			}
		}
		return lines;
	}

	/** Breaks a line at the last space that keeps it within wrapWidth (0: no wrapping). */
	private void addWrapped(List<int[]> lines, CharSequence str, int start, int end, float wrapWidth) {
		while (wrapWidth > 0 && start < end && lineWidth(str, start, end) > wrapWidth) {
			int cut = -1;
			for (int i = end - 1; i > start; i--) {
				if (str.charAt(i) == ' ' && lineWidth(str, start, i) <= wrapWidth) {
					cut = i;
					break;
				}
			}
			if (cut < 0) break;
			lines.add(new int[] { start, cut });
			start = cut + 1;
		}
		lines.add(new int[] { start, end });
	}

	private TextBounds measure(List<int[]> lines, CharSequence str) {
		float width = 0;
		for (int[] line : lines)
			width = Math.max(width, lineWidth(str, line[0], line[1]));
		bounds.width = width;
		bounds.height = capHeight * scaleY + (lines.size() - 1) * lineHeight * scaleY;
		return bounds;
	}

	public TextBounds getMultiLineBounds(CharSequence str) {
		return measure(lines(str, 0), str);
	}

	public TextBounds getWrappedBounds(CharSequence str, float wrapWidth) {
		return measure(lines(str, wrapWidth), str);
	}

	public TextBounds drawMultiLine(SpriteBatch batch, CharSequence str, float x, float y, float alignWidth, HAlignment alignment) {
		return draw(batch, str, x, y, alignWidth, alignment, 0);
	}

	public TextBounds drawWrapped(SpriteBatch batch, CharSequence str, float x, float y, float wrapWidth, HAlignment alignment) {
		return draw(batch, str, x, y, wrapWidth, alignment, wrapWidth);
	}

	private TextBounds draw(SpriteBatch batch, CharSequence str, float x, float y, float alignWidth, HAlignment alignment, float wrapWidth) {
		List<int[]> lines = lines(str, wrapWidth);
		Color saved = batch.getColor();
		batch.setColor(color);
		float baseline = y - capHeight * scaleY;
		for (int[] line : lines) {
			float penX = x, width = lineWidth(str, line[0], line[1]);
			if (alignment == HAlignment.CENTER) penX += (alignWidth - width) / 2;
			else if (alignment == HAlignment.RIGHT) penX += alignWidth - width;
			for (int i = line[0]; i < line[1]; i++) {
				Glyph g = glyphs.get(str.charAt(i));
				if (g == null) continue;
				batch.draw(g.region, penX + g.xoffset * scaleX, baseline + (base - g.yoffset - g.height) * scaleY,
						g.width * scaleX, g.height * scaleY);
				penX += g.xadvance * scaleX;
			}
			baseline -= lineHeight * scaleY;
		}
		batch.setColor(saved);
		return measure(lines, str);
	}

	public void dispose() {
		region.getTexture().dispose();
	}
}
