/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx.scenes.scene2d;

/** Changes an actor over time; done, it tells its completion listener. */
public abstract class Action {
	protected Actor target;
	private OnActionCompleted listener;

	public void setTarget(Actor actor) {
		target = actor;
	}

	public Actor getTarget() {
		return target;
	}

	public abstract void act(float delta);

	public abstract boolean isDone();

	public void finish() {
		if (listener != null) listener.completed(this);
	}

	public Action setCompletionListener(OnActionCompleted listener) {
		this.listener = listener;
		return this;
	}
}
