/*
 * Stand-in for libGDX 0.9.x (not served in this API): only the members the app uses.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Shows its up or down image; it takes every touch, and a release inside it is a click, told
 * to its click listener.
 */
public class Button extends Group {
	public static class ButtonStyle {
		public NinePatch up, down;
	}

	private final ButtonStyle style = new ButtonStyle();
	private ClickListener listener;
	private boolean isPressed;

	public Button(TextureRegion region) {
		this(region, region);
	}

	public Button(TextureRegion up, TextureRegion down) {
		style.up = new NinePatch(up);
		style.down = new NinePatch(down);
		transform = false;
		width = getPrefWidth();
		height = getPrefHeight();
	}

	public ButtonStyle getStyle() {
		return style;
	}

	public void setClickListener(ClickListener listener) {
		this.listener = listener;
	}

	public float getPrefWidth() {
		return Math.max(style.up.getTotalWidth(), style.down.getTotalWidth());
	}

	public float getPrefHeight() {
		return Math.max(style.up.getTotalHeight(), style.down.getTotalHeight());
	}

	@Override
	public boolean touchDown(float x, float y, int pointer) {
		if (pointer != 0) return false;
		isPressed = true;
		return true;
	}

	@Override
	public void touchUp(float x, float y, int pointer) {
		if (hit(x, y) != null && listener != null) listener.click(this, x, y);
		isPressed = false;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		(isPressed ? style.down : style.up).draw(batch, x, y, width, height);
		super.draw(batch, parentAlpha);
	}
}
