/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx;

public interface Graphics {
	int getWidth();

	int getHeight();

	/** Seconds since the last frame. */
	float getDeltaTime();
}
