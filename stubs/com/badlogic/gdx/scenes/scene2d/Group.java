/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An actor holding children in its own coordinates. The last added child is drawn on top and
 * offered touches first.
 */
public class Group extends Actor {
	/** With true, children are drawn through this group's position, scale and rotation. */
	public boolean transform = true;
	final List<Actor> children = new CopyOnWriteArrayList<Actor>();
	Stage stage;

	public Group() {
	}

	public Group(String name) {
		super(name);
	}

	/** Takes the actor from its old parent and puts it on top. */
	public void addActor(Actor actor) {
		if (actor.parent != null) actor.parent.removeActor(actor);
		children.add(actor);
		actor.parent = this;
	}

	public void removeActor(Actor actor) {
		Stage stage = getStage();
		if (children.remove(actor) && stage != null) stage.releaseFocus(actor);
		actor.parent = null;
	}

	public void clear() {
		for (Actor child : children)
			removeActor(child);
	}

	public List<Actor> getActors() {
		return children;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		for (Actor child : children)
			child.act(delta);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (transform) applyTransform(batch);
		drawChildren(batch, parentAlpha);
		if (transform) resetTransform(batch);
	}

	protected void drawChildren(SpriteBatch batch, float parentAlpha) {
		parentAlpha *= color.a;
		for (Actor child : children) {
			if (!child.visible) continue;
			if (transform) {
				child.draw(batch, parentAlpha);
			} else {
				// Without a transform the children are drawn at their positions plus this group's.
				float cx = child.x, cy = child.y;
				child.x += x;
				child.y += y;
				child.draw(batch, parentAlpha);
				child.x = cx;
				child.y = cy;
			}
		}
	}

	protected void applyTransform(SpriteBatch batch) {
		batch.pushTransform(x, y, originX, originY, scaleX, scaleY, rotation);
	}

	protected void resetTransform(SpriteBatch batch) {
		batch.popTransform();
	}

	/** The deepest child at the point (last added first, hidden ones too), else this group inside its bounds. */
	@Override
	public Actor hit(float x, float y) {
		float[] point = new float[2];
		Actor[] snapshot = children.toArray(new Actor[0]);
		for (int i = snapshot.length - 1; i >= 0; i--) {
			Actor child = snapshot[i];
			point[0] = x;
			point[1] = y;
			child.parentToLocal(point);
			Actor hit = child.hit(point[0], point[1]);
			if (hit != null) return hit;
		}
		return super.hit(x, y);
	}

	/**
	 * Offers the touch to the visible, touchable children under it, last added first; the first
	 * that takes it gets the stage's touch focus, unless a deeper actor already has it.
	 */
	@Override
	public boolean touchDown(float x, float y, int pointer) {
		if (!touchable || !visible) return false;
		float[] point = new float[2];
		Actor[] snapshot = children.toArray(new Actor[0]);
		for (int i = snapshot.length - 1; i >= 0; i--) {
			Actor child = snapshot[i];
			if (!child.touchable || !child.visible) continue;
			point[0] = x;
			point[1] = y;
			child.parentToLocal(point);
			if (child.hit(point[0], point[1]) == null) continue;
			if (child.touchDown(point[0], point[1], pointer)) {
				Stage stage = getStage();
				if (stage != null && stage.getTouchFocus(pointer) == null) stage.setTouchFocus(child, pointer);
				return true;
			}
		}
		return false;
	}

	@Override
	public void touchUp(float x, float y, int pointer) {
	}

	@Override
	public void touchDragged(float x, float y, int pointer) {
	}
}
