/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx;

import java.util.ArrayList;

/** Offers each event to its processors in the order they were added, until one handles it. */
public class InputMultiplexer implements InputProcessor {
	private final ArrayList<InputProcessor> processors = new ArrayList<InputProcessor>();

	public void addProcessor(InputProcessor processor) {
		processors.add(processor);
	}

	private interface Event {
		boolean offer(InputProcessor p);
	}

	private boolean dispatch(Event e) {
		for (InputProcessor p : new ArrayList<InputProcessor>(processors))
			if (e.offer(p)) return true;
		return false;
	}

	public boolean keyDown(final int keycode) {
		return dispatch(p -> p.keyDown(keycode));
	}

	public boolean keyUp(final int keycode) {
		return dispatch(p -> p.keyUp(keycode));
	}

	public boolean keyTyped(final char character) {
		return dispatch(p -> p.keyTyped(character));
	}

	public boolean touchDown(int x, int y, int pointer, int button) {
		return dispatch(p -> p.touchDown(x, y, pointer, button));
	}

	public boolean touchUp(int x, int y, int pointer, int button) {
		return dispatch(p -> p.touchUp(x, y, pointer, button));
	}

	public boolean touchDragged(int x, int y, int pointer) {
		return dispatch(p -> p.touchDragged(x, y, pointer));
	}

	public boolean touchMoved(int x, int y) {
		return dispatch(p -> p.touchMoved(x, y));
	}

	public boolean scrolled(int amount) {
		return dispatch(p -> p.scrolled(amount));
	}
}
