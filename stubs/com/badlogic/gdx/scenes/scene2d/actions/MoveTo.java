/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

/** Moves the actor in a straight line from where it stands when the action is added. */
public class MoveTo extends Action {
	private float x, y, duration, taken, startX, startY;
	private boolean done;

	public static MoveTo $(float x, float y, float duration) {
		MoveTo action = new MoveTo();
		action.x = x;
		action.y = y;
		action.duration = duration;
		return action;
	}

	@Override
	public void setTarget(Actor actor) {
		super.setTarget(actor);
		startX = actor.x;
		startY = actor.y;
		taken = 0;
		done = false;
	}

	@Override
	public void act(float delta) {
		taken += delta;
		float alpha = duration <= 0 ? 1 : Math.min(1, taken / duration);
		target.x = startX + (x - startX) * alpha;
		target.y = startY + (y - startY) * alpha;
		done = alpha >= 1;
	}

	@Override
	public boolean isDone() {
		return done;
	}
}
