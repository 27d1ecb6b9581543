/*
 * Adds a full-stage background image and a top navigation panel to the base screen, with the
 * panel's back button routed to backKeyPressed. The base show calls drawBG before
 * drawNavigatorPanel, and the panel is positioned from mBG, so the background must exist first.
 * Subclasses supply the panel title, and a null title skips the panel.
 */
package com.dalviria.madcallme.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dalviria.madcallme.GLTextures;
import com.dalviria.madcallme.screens.view.IBackPressedListener;
import com.dalviria.madcallme.screens.view.NavigationPanel;

public abstract class AbstractBaseScreen extends AbstractScreen {
	private static final boolean DEBUG = false;

	protected Image mBG;

	protected NavigationPanel mNavigatorPanel = new NavigationPanel(true, new IBackPressedListener() {

		@Override
		public void back() {
			AbstractBaseScreen.this.backKeyPressed();
		}
	});

	@Override
	public void init() {
		mNavigatorPanel.init();
	}

	@Override
	public void free() {
		mNavigatorPanel.free();
	}

	@Override
	public void show() {

		super.show();
	}

	@Override
	protected void drawBG() {
		mBG = new Image(GLTextures.getInstance().getTexture(GLTextures.BACKGROUND));

		mBG.width = mStageWidth;
		mBG.height = mStageHeight;

		// Width and height equal the stage's, so this centering always yields 0,0.
		mBG.x = (mStageWidth - mBG.width) / 2;
		mBG.y = (mStageHeight - mBG.height) / 2;

		mRoot.addActor(mBG);
	}

	// =============================================================================
	// Construcion navigation panel
	// =============================================================================

	@Override
	protected void drawNavigatorPanel() {
		String title = getNavigatorLabel();
		if (title == null) return;
		mNavigatorPanel.layout(title, mStageWidth);
		mNavigatorPanel.x = mBG.x + (mBG.width - mNavigatorPanel.width) / 2;
		mNavigatorPanel.y = mStageHeight - mNavigatorPanel.height;

		mRoot.addActor(mNavigatorPanel);

		// Content ends below the panel, with padding added back as overlap; e.g. an 800 stage and
		// a 60 panel give 747.
		this.mLimitHeight = (int) (mStageHeight - mNavigatorPanel.height + padding);
	}

	protected float getNavigatorPanelHeight() {
		return mNavigatorPanel.height - padding;
	}

	@Override
	public int getTopBannerMargin() {
		// Converts the panel height from stage units to screen pixels for the banner offset.
		return (int) (getNavigatorPanelHeight() * mScaleY);
	}

	@Override
	public void hide() {
		super.hide();
	}

	public abstract String getNavigatorLabel();

}
