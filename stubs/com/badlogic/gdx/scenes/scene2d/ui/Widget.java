/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/** An actor that lays itself out once after each invalidation, before it is drawn. */
public abstract class Widget extends Actor {
	private boolean needsLayout = true;

	public Widget() {
	}

	public Widget(String name) {
		super(name);
	}

	public float getPrefWidth() {
		return 0;
	}

	public float getPrefHeight() {
		return 0;
	}

	public void layout() {
	}

	public void invalidate() {
		needsLayout = true;
	}

	public void invalidateHierarchy() {
		invalidate();
	}

	public void validate() {
		if (!needsLayout) return;
		needsLayout = false;
		layout();
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		validate();
	}
}
