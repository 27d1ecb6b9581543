/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx;

import com.badlogic.gdx.graphics.GL10;

/** The environment's singletons, set by the backend. */
public class Gdx {
	public static Application app;
	public static Graphics graphics;
	public static Input input;
	public static Files files;
	public static GL10 gl;
}
