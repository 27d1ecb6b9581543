/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The scene graph of a screen, spread over the whole surface. It maps touches from surface
 * pixels to its own coordinates, and the actor that takes a touch keeps it until release.
 */
public class Stage implements InputProcessor {
	private final float width, height;
	private final Group root;
	private final SpriteBatch batch = new SpriteBatch();
	private final Actor[] focus = new Actor[20];

	public Stage(float width, float height, boolean stretch) {
		this.width = width;
		this.height = height;
		root = new Group("root");
		root.stage = this;
		root.width = width;
		root.height = height;
	}

	public float width() {
		return width;
	}

	public float height() {
		return height;
	}

	public Group getRoot() {
		return root;
	}

	public void addActor(Actor actor) {
		root.addActor(actor);
	}

	public void act(float delta) {
		root.act(delta);
	}

	public void draw() {
		if (!root.visible) return;
		batch.setViewport(width, height);
		batch.begin();
		root.draw(batch, 1);
		batch.end();
	}

	public void dispose() {
		batch.dispose();
	}

	public Actor getTouchFocus(int pointer) {
		return focus[pointer];
	}

	public void setTouchFocus(Actor actor, int pointer) {
		focus[pointer] = actor;
	}

	/** Drops any touch focus held by the actor or its children. */
	void releaseFocus(Actor actor) {
		for (int i = 0; i < focus.length; i++) {
			for (Actor a = focus[i]; a != null; a = a.parent) {
				if (a == actor) {
					focus[i] = null;
					break;
				}
			}
		}
	}

	private float[] toStage(int x, int y) {
		return new float[] { x * width / Gdx.graphics.getWidth(), (Gdx.graphics.getHeight() - y) * height / Gdx.graphics.getHeight() };
	}

	public boolean touchDown(int x, int y, int pointer, int button) {
		if (pointer >= focus.length) return false;
		focus[pointer] = null;
		float[] point = toStage(x, y);
		root.parentToLocal(point);
		return root.touchDown(point[0], point[1], pointer);
	}

	public boolean touchUp(int x, int y, int pointer, int button) {
		Actor actor = pointer < focus.length ? focus[pointer] : null;
		if (actor == null) return false;
		float[] point = toStage(x, y);
		actor.stageToLocal(point);
		actor.touchUp(point[0], point[1], pointer);
		if (focus[pointer] == actor) focus[pointer] = null;
		return true;
	}

	public boolean touchDragged(int x, int y, int pointer) {
		Actor actor = pointer < focus.length ? focus[pointer] : null;
		if (actor == null) return false;
		float[] point = toStage(x, y);
		actor.stageToLocal(point);
		actor.touchDragged(point[0], point[1], pointer);
		return true;
	}

	public boolean keyDown(int keycode) {
		return false;
	}

	public boolean keyUp(int keycode) {
		return false;
	}

	public boolean keyTyped(char character) {
		return false;
	}

	public boolean touchMoved(int x, int y) {
		return false;
	}

	public boolean scrolled(int amount) {
		return false;
	}
}
