/*
 * Progress bar group drawn in layers: a scrolling "line" image, a fill image ("back"), a
 * nine-patch "flip" piece in auto mode, and a "front" frame on top. Calls run in the order init
 * (load atlas and texture), show (build images), then act, draw and setProgress, and finally free.
 * In manual mode setProgress positions the fill by percent. In auto mode act slides the fill right
 * without stopping, and the flip piece trails it and wraps from the right end of the track back to
 * the left. The line image scrolls left in both modes.
 */
package com.dalviria.madcallme.screens.view;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dalviria.madcallme.GLTextures;

public class ProgressView extends Group {
	/**
	 * Track length: setProgress maps 0–100 percent onto it, and auto mode uses it for its wrap
	 * limits.
	 */
	private static final int PROGRESS_WIDTH = 395;
	/**
	 * Gap kept between the fill and the trailing flip piece in auto mode.
	 */
	private static final int AUTO_LINE_VISIBLE_WIDTH = 100;
	/**
	 * Fraction of track plus gap covered per second: 0.3 × (395 + 100) = 148.5 units per second.
	 */
	private static final float AUTO_BACK_PIXEL_VELOCITY = 0.3f;
	private static final int LINE_PIXEL_VELOCITY = 15;
	/**
	 * The line's x is kept at or above -38 by adding 38, so its scroll loops in steps of this
	 * size.
	 */
	private static final int LINE_SECTION_INTERVAL = 38;
	
	private TextureAtlas mAtlas;
	private Texture mProgressBackFlipTexture;
	/**
	 * True while the flip trails the fill at full width. It becomes false once the flip has
	 * wrapped, so the wrap happens once per cycle.
	 */
	private boolean mIsRelocateBackFlip;
	
	private Image mProgressLineImage, 
				  mProgressBackImage, 
				  mProgressFrontImage;
	private NinePatch mProgressBackFlipNinePatch;
	
	/**
	 * Position and drawn width of the flip nine-patch; draw uses them.
	 */
	private float mProgressBackFlipX, mProgressBackFlipWidth;

	private boolean mIsAuto = false;
	
	public void init() {
		mAtlas = GLTextures.getInstance().createAtlas("Images/progress_atlas");
		
		mProgressBackFlipTexture = GLTextures.getInstance()
										.createTexture("Images/progress_back_flip.png");
	}
	
	public void free() {
		GLTextures.getInstance()
				  .disposeAtlas(mAtlas);
		
		GLTextures.getInstance()
				  .disposeTexture(mProgressBackFlipTexture);
	}
	
	public void show(boolean isAuto) {
		mIsAuto = isAuto;
		
		mProgressLineImage = new Image(mAtlas.findRegion("line"));
		addActor(mProgressLineImage);
		
		mProgressBackImage = new Image(mAtlas.findRegion("back"));
		addActor(mProgressBackImage);
		
		// Left and right edges of 20 units stay fixed and the middle stretches to
		// mProgressBackFlipWidth.
		mProgressBackFlipNinePatch = new NinePatch(mProgressBackFlipTexture, 20, 20, 0, 0);
		
		mProgressFrontImage = new Image(mAtlas.findRegion("front"));
		addActor(mProgressFrontImage);
		
		width = mProgressFrontImage.width;
		height = mProgressFrontImage.height;
		
		mProgressLineImage.x = (width - mProgressLineImage.width)/2;
		mProgressLineImage.y = (height - mProgressLineImage.height)/2;

		mProgressBackImage.x = (width - mProgressBackImage.width)/2;
		mProgressBackImage.y = (height - mProgressBackImage.height)/2;
		
		mProgressBackFlipWidth = mProgressBackImage.width;		
		// The flip starts one fill width plus the gap to the left of the fill.
		mProgressBackFlipX = mProgressBackImage.x - mProgressBackFlipWidth - AUTO_LINE_VISIBLE_WIDTH;
		mIsRelocateBackFlip = true;
		
		if (mIsAuto) {
			// Auto mode starts the fill and the flip 150 units further right.
			mProgressBackFlipX += 150; 
			mProgressBackImage.x += 150;
		}
	}
	
	@Override
	public void act(float delta) {	
		if (mIsAuto) {
			
			float time = AUTO_BACK_PIXEL_VELOCITY * delta;
			// Example: delta 1/60 s gives time 0.005 and diff ≈ 2.475 units per frame.
			float diff = time * (PROGRESS_WIDTH + AUTO_LINE_VISIBLE_WIDTH);
			
			if (mProgressBackFlipNinePatch != null) {
				mProgressBackFlipX += diff;
				
				// Once the flip part passes the right edge, it wraps around to the left edge
				if (mProgressBackFlipX >= (width + PROGRESS_WIDTH)/2 - mProgressBackImage.width - AUTO_LINE_VISIBLE_WIDTH &&
						mIsRelocateBackFlip) {
					// fWidth is how far the flip overshot its limit. It reappears that far past
					// the left end of the track, and its width shrinks by the same amount.
					float fWidth = mProgressBackFlipX - ((width + PROGRESS_WIDTH)/2 - mProgressBackImage.width - AUTO_LINE_VISIBLE_WIDTH);
					
					mProgressBackFlipX = (width - PROGRESS_WIDTH)/2 + fWidth;
					mProgressBackFlipWidth = PROGRESS_WIDTH - AUTO_LINE_VISIBLE_WIDTH - fWidth;
					
					mIsRelocateBackFlip = false;
				}
			}

			if (mProgressBackImage != null) {
				mProgressBackImage.x += diff;
				
				// Once the fill passes the track's right end plus the gap, it restarts at centre +
				// 115, and the flip is placed behind it at full width again.
				if (mProgressBackImage.x >= (width + PROGRESS_WIDTH) /2 + AUTO_LINE_VISIBLE_WIDTH) {
					mProgressBackImage.x = (width - mProgressBackImage.width) / 2 + AUTO_LINE_VISIBLE_WIDTH + 15;
					
					mProgressBackFlipWidth = mProgressBackImage.width;		
					mProgressBackFlipX = mProgressBackImage.x - mProgressBackFlipWidth - AUTO_LINE_VISIBLE_WIDTH;
					mIsRelocateBackFlip = true;
				}
			}
				
		}
		
		if (mProgressLineImage != null) {
			float time = LINE_PIXEL_VELOCITY * delta;
			mProgressLineImage.x -= time;
			
			// A loop rather than an if, so a long frame still lands in range: x = -80 becomes -4.
			while (mProgressLineImage.x < -LINE_SECTION_INTERVAL) {
				mProgressLineImage.x += LINE_SECTION_INTERVAL;
			}
		}
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Group children are not drawn automatically here; this method fixes the layer order
		// itself, because the flip nine-patch is not an actor.
		if (transform) {
			applyTransform(batch);
		}
		
		drawImage(mProgressLineImage, batch, parentAlpha);

		drawImage(mProgressBackImage, batch, parentAlpha);
	
		if (mIsAuto) {
			if (mProgressBackFlipNinePatch != null) {
				
				float cx = mProgressBackFlipWidth;
				float cy = mProgressBackFlipTexture.getHeight();
				
				float tx = mProgressBackFlipX;
				float ty = (height - mProgressBackFlipTexture.getHeight())/2;
				
				mProgressBackFlipNinePatch.draw(batch, tx, ty, cx, cy);
			}
		}

		drawImage(mProgressFrontImage, batch, parentAlpha);

		if (transform) {
			resetTransform(batch);
		}

		batch.flush();
	}
	
	private void drawImage(Image actor, SpriteBatch batch, float parentAlpha) {
		// The image must exist, so draw needs show to have run first; hidden images are skipped.
		if (actor.visible) {
			actor.draw(batch, parentAlpha);
		}
	}

	public void setProgress(float mProgress) {
		if (!mIsAuto) {
			if (mProgressBackImage != null) {
				// Ignored in auto mode and before show. With progress 50 the fill sits 197.5 units
				// right of centre.
				mProgressBackImage.x = (width - mProgressBackImage.width)/2 + PROGRESS_WIDTH * mProgress/100;
			}
		}
	}
}
