/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx.graphics;

/** The GL calls the app makes; frames are drawn on an Android Canvas, so they do nothing. */
public interface GL10 {
	int GL_COLOR_BUFFER_BIT = 0x4000;

	void glClear(int mask);
}
