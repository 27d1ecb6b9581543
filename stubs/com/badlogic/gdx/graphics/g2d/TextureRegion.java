/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Texture;

/** A rectangle of a texture, in pixels from its top left. */
public class TextureRegion {
	Texture texture;
	int regionX, regionY, regionWidth, regionHeight;

	public TextureRegion() {
	}

	/** The whole texture. */
	public TextureRegion(Texture texture) {
		this(texture, 0, 0, texture.getWidth(), texture.getHeight());
	}

	public TextureRegion(Texture texture, int x, int y, int width, int height) {
		this.texture = texture;
		setRegion(x, y, width, height);
	}

	/** A rectangle relative to another region. */
	public TextureRegion(TextureRegion region, int x, int y, int width, int height) {
		this(region.texture, region.regionX + x, region.regionY + y, width, height);
	}

	void setRegion(int x, int y, int width, int height) {
		regionX = x;
		regionY = y;
		regionWidth = width;
		regionHeight = height;
	}

	public Texture getTexture() {
		return texture;
	}

	public int getRegionX() {
		return regionX;
	}

	public int getRegionY() {
		return regionY;
	}

	public int getRegionWidth() {
		return regionWidth;
	}

	public int getRegionHeight() {
		return regionHeight;
	}
}
