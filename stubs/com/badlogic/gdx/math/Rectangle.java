/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx.math;

public class Rectangle {
	public float x, y, width, height;
}
