/*
 * Scene2d text widget whose font is looked up in GLFonts by a numeric id, again at every draw.
 * Text and style changes recompute the cached TextBounds. When not wrapping, they also resize the
 * widget to its preferred size. draw calls layout on every frame, which turns the alignment bit
 * flags into an offset (mLabelX, mLabelY) that is added to the widget position. One constructor
 * shortens the text with "..." to fit a width limit.
 */
package com.dalviria.madcallme.screens.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.dalviria.madcallme.GLFonts;

public class LabelUpdateFont extends Widget {
	private LabelStyle style;
	private CharSequence text;
	private final BitmapFont.TextBounds bounds = new BitmapFont.TextBounds();
	/**
	 * Bit flags as layout tests them: 2 top, 4 bottom, 8 left, 0x10 right. With neither flag of a
	 * pair set, that axis is centred; the default 8 means left, vertically centred.
	 */
	private int labelAlign = 8;
	private BitmapFont.HAlignment lineAlign = BitmapFont.HAlignment.LEFT;
	private boolean wrap;
	/**
	 * Text offset inside the widget, written by layout and added to x and y in draw.
	 */
	private float mLabelX, mLabelY;
	/**
	 * Previous wrapped preferred height; a change makes parents lay out again.
	 */
	private float lastPrefHeight;
	/**
	 * Drives getStyle, layout and draw, which all fetch the style from GLFonts by this id.
	 */
	private int mFontId;

	/**
	 * This constructor leaves mFontId at 0, so draw() switches to the NAVIGATOR_TITLE font unless
	 * setFontId is called.
	 */
	public LabelUpdateFont(CharSequence text, LabelStyle style, String name) {
		super(name);
		if (text == null)
			this.text = "";
		else
			this.text = text;
		setStyle(style);
		width = getPrefWidth();
		height = getPrefHeight();
	}

	public LabelUpdateFont(CharSequence text, int style) {
		this(text, GLFonts.getInstance().getLabelStyle(style), null);
		mFontId = style;
	}
	
	public LabelUpdateFont(CharSequence text, int style, float wrapWidthLimit) {
		this(text, GLFonts.getInstance().getLabelStyle(style), null);
		mFontId = style;
		
		bounds.set(this.style.font.getMultiLineBounds(text));
		float currentWidth = 0.0f;
		CharSequence currentText = "";
		// Cut the text with "..." once it no longer fits into the limit
		for (int i = 0; i < text.length(); i++){
			CharSequence c = text.subSequence(i, i+1);
			currentWidth += this.style.font.getBounds(c).width;
			if( currentWidth >= wrapWidthLimit ) {
				currentText = currentText.subSequence(0, currentText.length() - 2) + "...";
				break;
			}else{
				currentText = text.subSequence(0, i + 1);
			}
		}
		// Replaces the full text that this(...) set, and resizes the widget when not wrapping.
		setText(currentText);
	}
	
	public void setFontId(int fontId) {
		setStyle(GLFonts.getInstance().getLabelStyle(fontId));
		mFontId = fontId;
		// When wrapping, the caller-set width is kept; only the height follows the new font,
		// through setWrap.
		if (!wrap) {
			width = getPrefWidth();
			height = getPrefHeight();
		}
		setWrap(wrap);
	}

	public void setStyle(LabelStyle style) {
		if (style == null)
			throw new IllegalArgumentException("style cannot be null.");
		if (style.font == null)
			throw new IllegalArgumentException("Missing LabelStyle font.");
		this.style = style;
		computeBounds();
		invalidateHierarchy();
	}

	public LabelStyle getStyle() {
		return GLFonts.getInstance().getLabelStyle(mFontId);
	}

	public void setText(CharSequence text) {
		if (text == null)
			throw new IllegalArgumentException("text cannot be null.");
		// Equal text is ignored, so the bounds are not recomputed.
		if (!text.equals(this.text)) {
			this.text = text;
			computeBounds();
			invalidateHierarchy();
			if (!wrap) {
				width = getPrefWidth();
				height = getPrefHeight();
			}
		}
	}

	public CharSequence getText() {
		return text;
	}
	
	public BitmapFont.TextBounds getTextBounds() {
		return this.bounds;
	}

	public void setWrap(boolean wrap) {
		// While wrapping, the bounds use the current width and getPrefWidth returns 0, so the
		// caller must set the width.
		this.wrap = wrap;
		computeBounds();
		height = getPrefHeight();
		invalidateHierarchy();
	}

	public void setAlignment(int wrapAlign) {
		setAlignment(wrapAlign, wrapAlign);
	}

	public void setAlignment(int labelAlign, int lineAlign) {
		this.labelAlign = labelAlign;
		// Uses the same bits as labelAlign and sets how lines align inside the text block. Any
		// value without 8 or 0x10 gives centre, e.g. 1.
		if ((lineAlign & 8) != 0) {
			this.lineAlign = BitmapFont.HAlignment.LEFT;
		}
		else if ((lineAlign & 0x10) != 0) {
			this.lineAlign = BitmapFont.HAlignment.RIGHT;
		}
		else {
			this.lineAlign = BitmapFont.HAlignment.CENTER;
		}
		invalidate();
	}

	/**
	 * Sets the color of label
	 * @param tint
	 */
	public void setColor(float tint) {
		// Colors the BitmapFont object itself, so anything else drawing with that font object
		// afterwards uses this color too.
		style.font.setColor(tint);
	}
	
	/**
	 * Sets the color of label
	 * @param tint
	 */
	public void setColor(Color tint) {
		style.font.setColor(tint);
	}
	
	/**
	 * Sets the color of label
	 * @param r
	 * @param g
	 * @param b
	 * @param a
	 */
	public void setColor(float r, float g, float b, float a) {
		style.font.setColor(r, g, b, a);
	}
	
	public Color getColor() {
		return style.font.getColor();
	}

	private void computeBounds() {
		if (wrap)
			bounds.set(style.font.getWrappedBounds(text, width));
		else
			bounds.set(style.font.getMultiLineBounds(text));
	}
	
	@Override
	public void layout() {
		float x, y;
		
		computeBounds();
		
		if (wrap) {
			float prefHeight = getPrefHeight();
			if (prefHeight != lastPrefHeight) {
				lastPrefHeight = prefHeight;
				invalidateHierarchy();
			}
		}
		LabelStyle s = GLFonts.getInstance().getLabelStyle(mFontId);
		if ((labelAlign & 2) != 0) {
			y = s.font.isFlipped() ? 0 : height - bounds.height;
			y += s.font.getDescent();
		}
		else if ((labelAlign & 4) != 0) {
			y = !s.font.isFlipped() ? 0 : height - bounds.height;
			y -= s.font.getDescent();
		}
		else {
			// Example with an unflipped font, height 40 and text height 20, centred: y = 10 here,
			// then 30 after the line below. BitmapFont draws downward from y.
			y = (height - bounds.height) / 2;
		}
		if (!s.font.isFlipped())
			y += bounds.height;

		// Horizontal example: width 100, text width 60, centred gives x = 20; right-aligned gives
		// x = 40.
		if ((labelAlign & 8) != 0)
			x = 0;
		else if ((labelAlign & 0x10) != 0)
			x = width - bounds.width;
		else
			x = (width - bounds.width) / 2;

		mLabelX = x;
		mLabelY = y;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		validate();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		// The style is refetched before layout, so a font registered anew under the same id takes
		// effect on this frame.
		style = GLFonts.getInstance().getLabelStyle(mFontId);
		
		layout();
		if (wrap) {
			// bounds.width is the wrap width for drawWrapped and the alignment width for
			// drawMultiLine.
			style.font.drawWrapped(batch, text, x + mLabelX, y + mLabelY, bounds.width, lineAlign);
		} else {
			style.font.drawMultiLine(batch, text, x + mLabelX, y + mLabelY, bounds.width, lineAlign);
		}
	}

	public float getPrefWidth() {
		return wrap ? 0 : bounds.width;
	}

	public float getPrefHeight() {
		// libGdx font descent is negative, so this adds padding equal to twice its size to the
		// text height.
		return bounds.height - style.font.getDescent() * 2;
	}
	
	
	static public class LabelStyle {
		public BitmapFont font;
		/** Optional. */
		public Color fontColor;

		public LabelStyle() {}

		public LabelStyle(BitmapFont font, Color fontColor) {
			this.font = font;
			this.fontColor = fontColor;
		}

		/**
		 * Shares the font object, but copies the color into a new Color.
		 */
		public LabelStyle(LabelStyle style) {
			this.font = style.font;
			if (style.fontColor != null) this.fontColor = new Color(style.fontColor);
		}
	}

}
