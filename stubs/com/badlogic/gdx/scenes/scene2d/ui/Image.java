/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** Draws a region over its bounds; it starts at the region's size and never takes a touch. */
public class Image extends Widget {
	private TextureRegion region;

	public Image() {
	}

	public Image(Texture texture) {
		this(new TextureRegion(texture));
	}

	public Image(TextureRegion region) {
		this.region = region;
		width = getPrefWidth();
		height = getPrefHeight();
	}

	/** Keeps the size. */
	public void setRegion(TextureRegion region) {
		this.region = region;
	}

	public TextureRegion getRegion() {
		return region;
	}

	@Override
	public float getPrefWidth() {
		return region == null ? 0 : region.getRegionWidth();
	}

	@Override
	public float getPrefHeight() {
		return region == null ? 0 : region.getRegionHeight();
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		validate();
		if (region == null) return;
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(region, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
	}
}
