/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx;

public interface ApplicationListener {
	void create();

	void resize(int width, int height);

	void render();

	void pause();

	void resume();

	void dispose();
}
