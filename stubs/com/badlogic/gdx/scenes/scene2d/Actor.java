/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A node of the scene graph, with its position and size in its parent's coordinates (y grows
 * upward). Actors are compared by identity.
 */
public abstract class Actor {
	public String name;
	public float x, y, width, height;
	public float originX, originY;
	public float scaleX = 1, scaleY = 1;
	public float rotation;
	public boolean visible = true;
	public boolean touchable = true;
	public final Color color = new Color(1, 1, 1, 1);
	Group parent;
	private final List<Action> actions = new CopyOnWriteArrayList<Action>();

	public Actor() {
	}

	public Actor(String name) {
		this.name = name;
	}

	/** Runs the actions; a finished one is removed and its listener told. */
	public void act(float delta) {
		for (Action action : actions) {
			if (!actions.contains(action)) continue;
			action.act(delta);
			if (action.isDone()) {
				actions.remove(action);
				action.finish();
			}
		}
	}

	public abstract void draw(SpriteBatch batch, float parentAlpha);

	/** The actor at the point (in this actor's coordinates), or null. */
	public Actor hit(float x, float y) {
		return x > 0 && x < width && y > 0 && y < height ? this : null;
	}

	/** True takes the touch: later drags and the release come to this actor. */
	public boolean touchDown(float x, float y, int pointer) {
		return false;
	}

	public void touchUp(float x, float y, int pointer) {
	}

	public void touchDragged(float x, float y, int pointer) {
	}

	public void action(Action action) {
		action.setTarget(this);
		actions.add(action);
	}

	/** Drops the actions without telling their listeners. */
	public void clearActions() {
		actions.clear();
	}

	public Group getParent() {
		return parent;
	}

	public Stage getStage() {
		Actor actor = this;
		while (actor.parent != null)
			actor = actor.parent;
		return actor instanceof Group ? ((Group) actor).stage : null;
	}

	/** Converts a point of the parent's coordinates into this actor's. */
	void parentToLocal(float[] point) {
		point[0] = (point[0] - x) / (scaleX == 0 ? 1 : scaleX);
		point[1] = (point[1] - y) / (scaleY == 0 ? 1 : scaleY);
	}

	/** Converts a point of the stage's coordinates into this actor's. */
	public void stageToLocal(float[] point) {
		if (parent != null) parent.stageToLocal(point);
		parentToLocal(point);
	}
}
