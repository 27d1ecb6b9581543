/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;

/** A region drawn in nine parts: fixed corners, stretched edges and centre. */
public class NinePatch {
	private final TextureRegion region;
	private final int left, right, top, bottom;
	private final Color color = new Color(Color.WHITE);

	public NinePatch(TextureRegion region, int left, int right, int top, int bottom) {
		this.region = region;
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public NinePatch(Texture texture, int left, int right, int top, int bottom) {
		this(new TextureRegion(texture), left, right, top, bottom);
	}

	/** The whole region, stretched. */
	public NinePatch(TextureRegion region) {
		this(region, 0, 0, 0, 0);
	}

	public void setColor(Color color) {
		this.color.set(color.r, color.g, color.b, color.a);
	}

	public float getTotalWidth() {
		return region.getRegionWidth();
	}

	public float getTotalHeight() {
		return region.getRegionHeight();
	}

	public void draw(SpriteBatch batch, float x, float y, float width, float height) {
		int rw = region.getRegionWidth(), rh = region.getRegionHeight();
		int[] sx = { 0, left, rw - right, rw }, sy = { 0, top, rh - bottom, rh };
		float[] dx = { x, x + left, x + width - right, x + width };
		// Region rows run top-down, the batch's y runs bottom-up.
		float[] dy = { y + height, y + height - top, y + bottom, y };
		Color saved = batch.getColor();
		batch.setColor(saved.r * color.r, saved.g * color.g, saved.b * color.b, saved.a * color.a);
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				int w = sx[col + 1] - sx[col], h = sy[row + 1] - sy[row];
				float dw = dx[col + 1] - dx[col], dh = dy[row] - dy[row + 1];
				if (w <= 0 || h <= 0 || dw <= 0 || dh <= 0) continue;
				batch.draw(new TextureRegion(region, sx[col], sy[row], w, h), dx[col], dy[row + 1], dw, dh);
			}
		}
		batch.setColor(saved.r, saved.g, saved.b, saved.a);
	}
}
