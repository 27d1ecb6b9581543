/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx;

public interface Application {
	/** Runs the runnable on the render thread at the start of the next frame; callable from any thread. */
	void postRunnable(Runnable runnable);
}
