/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * Shows part of one larger widget and scrolls it by dragging, with a fling when released
 * while moving. A tap that does not move is passed on to the child under it.
 */
public class FlickScrollPane extends Group {
	private static final float TAP_SQUARE = 10;

	private final Actor widget;
	private float amountX, amountY;
	private boolean overscroll = true;
	private float flingTime = 1, flingTimer;
	private float velocityX, velocityY;
	private float startX, startY, lastX, lastY;
	private long lastDragTime;
	private boolean panning;
	private Actor tapTarget;

	public FlickScrollPane(Actor widget) {
		this.widget = widget;
		width = 150;
		height = 150;
		addActor(widget);
	}

	public void setOverscroll(boolean overscroll) {
		this.overscroll = overscroll;
	}

	public void setFlingTime(float flingTime) {
		this.flingTime = flingTime;
	}

	public float getMaxX() {
		return Math.max(0, widget.width - width);
	}

	public float getMaxY() {
		return Math.max(0, widget.height - height);
	}

	public float getScrollX() {
		return amountX;
	}

	public float getScrollY() {
		return amountY;
	}

	public void setScrollX(float pixels) {
		amountX = Math.max(0, Math.min(getMaxX(), pixels));
		flingTimer = 0;
	}

	public void setScrollY(float pixels) {
		amountY = Math.max(0, Math.min(getMaxY(), pixels));
		flingTimer = 0;
	}

	public boolean isPanning() {
		return panning;
	}

	public boolean isFlinging() {
		return flingTimer > 0;
	}

	private void layoutWidget() {
		widget.x = -amountX;
		// The top edges line up when nothing is scrolled.
		widget.y = height - widget.height + amountY;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer) {
		if (pointer != 0) return false;
		Stage stage = getStage();
		tapTarget = null;
		if (super.touchDown(x, y, pointer) && stage != null) tapTarget = stage.getTouchFocus(pointer);
		if (stage != null) stage.setTouchFocus(this, pointer);
		startX = lastX = x;
		startY = lastY = y;
		lastDragTime = System.nanoTime();
		velocityX = velocityY = 0;
		flingTimer = 0;
		panning = false;
		return true;
	}

	@Override
	public void touchDragged(float x, float y, int pointer) {
		if (pointer != 0) return;
		if (!panning && (Math.abs(x - startX) > TAP_SQUARE || Math.abs(y - startY) > TAP_SQUARE)) {
			panning = true;
			// The child that had the touch loses it without a click.
			if (tapTarget != null) tapTarget.touchUp(Float.MIN_VALUE, Float.MIN_VALUE, pointer);
			tapTarget = null;
		}
		if (panning) {
			long now = System.nanoTime();
			float dt = Math.max(1e-3f, (now - lastDragTime) / 1e9f);
			scrollBy(lastX - x, y - lastY);
			velocityX = (lastX - x) / dt;
			velocityY = (y - lastY) / dt;
			lastDragTime = now;
		}
		lastX = x;
		lastY = y;
	}

	private void scrollBy(float dx, float dy) {
		boolean scrollX = widget.width > width, scrollY = widget.height > height;
		if (scrollX) amountX += dx;
		if (scrollY) amountY += dy;
		if (!overscroll) {
			amountX = Math.max(0, Math.min(getMaxX(), amountX));
			amountY = Math.max(0, Math.min(getMaxY(), amountY));
		}
	}

	@Override
	public void touchUp(float x, float y, int pointer) {
		if (pointer != 0) return;
		if (panning) {
			if (flingTime > 0 && (Math.abs(velocityX) > 150 || Math.abs(velocityY) > 150)) flingTimer = flingTime;
		} else if (tapTarget != null) {
			float[] point = { x, y };
			Stage stage = getStage();
			if (stage != null) {
				// Back to stage coordinates, then into the child's.
				localToStage(point);
				tapTarget.stageToLocal(point);
			}
			tapTarget.touchUp(point[0], point[1], pointer);
		}
		tapTarget = null;
		panning = false;
	}

	private void localToStage(float[] point) {
		for (Actor a = this; a != null; a = a.getParent()) {
			point[0] = point[0] * a.scaleX + a.x;
			point[1] = point[1] * a.scaleY + a.y;
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (flingTimer > 0) {
			float alpha = flingTimer / flingTime;
			scrollBy(velocityX * alpha * delta, velocityY * alpha * delta);
			flingTimer -= delta;
		}
		if (!panning) {
			// Overscroll springs back.
			float spring = Math.min(1, delta * 10);
			if (amountX < 0 || amountX > getMaxX()) amountX += (Math.max(0, Math.min(getMaxX(), amountX)) - amountX) * spring;
			if (amountY < 0 || amountY > getMaxY()) amountY += (Math.max(0, Math.min(getMaxY(), amountY)) - amountY) * spring;
		}
		layoutWidget();
	}

	@Override
	public Actor hit(float x, float y) {
		if (x <= 0 || x >= width || y <= 0 || y >= height) return null;
		return super.hit(x, y);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		layoutWidget();
		batch.pushTransform(x, y, originX, originY, scaleX, scaleY, rotation);
		batch.clip(0, 0, width, height);
		drawChildren(batch, parentAlpha);
		batch.popTransform();
	}
}
