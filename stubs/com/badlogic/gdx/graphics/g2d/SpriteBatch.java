/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx.graphics.g2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

import com.badlogic.gdx.graphics.Color;

/**
 * Draws regions onto the Android Canvas of the current frame (set by the backend), in a
 * coordinate system with its origin at the bottom left that spans the viewport.
 */
public class SpriteBatch {
	private static Canvas target;
	private static int targetWidth, targetHeight;

	private final Color color = new Color(Color.WHITE);
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private final Rect src = new Rect(), dst = new Rect();
	private float viewportWidth, viewportHeight;
	private Canvas canvas;

	/** The canvas of the frame being drawn, or null between frames. */
	public static void setTarget(Canvas canvas, int width, int height) {
		target = canvas;
		targetWidth = width;
		targetHeight = height;
	}

	public void setViewport(float width, float height) {
		viewportWidth = width;
		viewportHeight = height;
	}

	public void begin() {
		canvas = target;
		if (canvas == null) return;
		canvas.save();
		canvas.translate(0, targetHeight);
		canvas.scale(viewportWidth > 0 ? targetWidth / viewportWidth : 1, viewportHeight > 0 ? -targetHeight / viewportHeight : -1);
	}

	public void end() {
		if (canvas != null) canvas.restore();
		canvas = null;
	}

	public void flush() {
	}

	public void dispose() {
	}

	public void setColor(float r, float g, float b, float a) {
		color.set(r, g, b, a);
	}

	public void setColor(Color c) {
		color.set(c.r, c.g, c.b, c.a);
	}

	/** A copy of the tint. */
	public Color getColor() {
		return new Color(color);
	}

	/** Moves, rotates and scales what follows, until {@link #popTransform()}. */
	public void pushTransform(float x, float y, float originX, float originY, float scaleX, float scaleY, float rotation) {
		if (canvas == null) return;
		canvas.save();
		canvas.translate(x + originX, y + originY);
		if (rotation != 0) canvas.rotate(rotation);
		canvas.scale(scaleX, scaleY);
		canvas.translate(-originX, -originY);
	}

	/** Limits what follows, until {@link #popTransform()}, to the rectangle. */
	public void clip(float x, float y, float width, float height) {
		if (canvas != null) canvas.clipRect(x, y, x + width, y + height);
	}

	public void popTransform() {
		if (canvas != null) canvas.restore();
	}

	public void draw(TextureRegion region, float x, float y, float width, float height) {
		draw(region, x, y, 0, 0, width, height, 1, 1, 0);
	}

	public void draw(TextureRegion region, float x, float y, float originX, float originY, float width, float height,
			float scaleX, float scaleY, float rotation) {
		if (canvas == null || region == null || region.getTexture() == null) return;
		Bitmap bitmap = region.getTexture().getBitmap();
		int rw = region.getRegionWidth(), rh = region.getRegionHeight();
		if (bitmap == null || rw <= 0 || rh <= 0 || width == 0 || height == 0) return;
		pushTransform(x, y, originX, originY, scaleX, scaleY, rotation);
		// Image rows run top-down: flip them so the region stands upright.
		canvas.translate(0, height);
		canvas.scale(width / rw, -height / rh);
		src.set(region.getRegionX(), region.getRegionY(), region.getRegionX() + rw, region.getRegionY() + rh);
		dst.set(0, 0, rw, rh);
		paint.setAlpha(Math.round(Math.max(0, Math.min(1, color.a)) * 255));
		boolean tinted = color.r < 1 || color.g < 1 || color.b < 1;
		paint.setColorFilter(tinted ? new PorterDuffColorFilter(new Color(color.r, color.g, color.b, 1).toArgb(), PorterDuff.Mode.MULTIPLY) : null);
		canvas.drawBitmap(bitmap, src, dst, paint);
		popTransform();
	}
}
