/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx.graphics;

public class Color {
	public static final Color WHITE = new Color(1, 1, 1, 1);

	public float r, g, b, a;

	public Color(float r, float g, float b, float a) {
		set(r, g, b, a);
	}

	public Color(Color color) {
		set(color.r, color.g, color.b, color.a);
	}

	public Color set(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
		return this;
	}

	/** As an Android colour int. */
	public int toArgb() {
		return android.graphics.Color.argb(clamp(a), clamp(r), clamp(g), clamp(b));
	}

	private static int clamp(float v) {
		return Math.round(Math.max(0, Math.min(1, v)) * 255);
	}
}
