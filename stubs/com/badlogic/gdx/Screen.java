/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx;

public interface Screen {
	void render(float delta);

	void resize(int width, int height);

	void show();

	void hide();

	void pause();

	void resume();

	void dispose();
}
