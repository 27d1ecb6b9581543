/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx;

/** An ApplicationListener that hands its lifecycle to one current Screen. */
public abstract class Game implements ApplicationListener {
	private Screen screen;

	public void dispose() {
		if (screen != null) screen.hide();
	}

	public void pause() {
		if (screen != null) screen.pause();
	}

	public void resume() {
		if (screen != null) screen.resume();
	}

	public void render() {
		if (screen != null) screen.render(Gdx.graphics.getDeltaTime());
	}

	public void resize(int width, int height) {
		if (screen != null) screen.resize(width, height);
	}

	/** Hides the current screen (even when it is the same one), then shows and sizes the new one. */
	public void setScreen(Screen screen) {
		if (this.screen != null) this.screen.hide();
		this.screen = screen;
		if (screen != null) {
			screen.show();
			screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		}
	}

	public Screen getScreen() {
		return screen;
	}
}
