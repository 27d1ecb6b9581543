/*
 * Help overlay for the call screen. After HelpView loads the atlas, init creates a full-screen
 * background and one hint image per control, and each layoutX method places a hint against the
 * bounds of the control it describes. The images exist only if the overlay was still visible when
 * init ran. Every layout method reads them, so none may run before init or for an overlay already
 * dismissed.
 */
package com.dalviria.madcallme.screens.view.help;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dalviria.madcallme.R;

public class CallHelpView extends HelpView {

	/**
	 * Preference key under which HelpView stores whether this overlay was dismissed.
	 */
	private static final String SHARED_PREF_CALL_HELP = "call_help";

	private Image mBGImage;
	private Image mCoinsImage;
	private Image mSettingsImage;
	private Image mCallImage;
	private Image mContactsImage;
	private Image mNumberImage;

	public CallHelpView(Context context) {
		super(context, SHARED_PREF_CALL_HELP);
	}

	@Override
	public void init() {
		super.init();
		// When the overlay was already dismissed, no atlas is loaded and every image field stays
		// null.
		if (isVisible) {
			mBGImage = new Image(mAtlas.findRegion("bg"));
			addActor(mBGImage);

			mCoinsImage = new Image(mAtlas.findRegion("coins"));
			addActor(mCoinsImage);

			mSettingsImage = new Image(mAtlas.findRegion("settings"));
			addActor(mSettingsImage);

			mCallImage = new Image(mAtlas.findRegion("tocall"));
			addActor(mCallImage);

			mContactsImage = new Image(mAtlas.findRegion("contacts"));
			addActor(mContactsImage);

			mNumberImage = new Image(mAtlas.findRegion("number"));
			addActor(mNumberImage);
		}
	}

	public void layout(float width, float height) {
		x = 0;
		y = 0;
		this.width = width;
		this.height = height;
		mBGImage.width = width;
		mBGImage.height = height;
	}

	public void layoutNumber(float x, float y, float width, float height) {
		// Right-aligns the hint with the target, since x - (hintWidth - width) makes both right
		// edges meet. For example, a target at 300 with width 50 and a hint width of 120 gives
		// 230.
		mNumberImage.x = x - (mNumberImage.width - width);
		mNumberImage.y = y + 25;
	}

	public void layoutContacts(float x, float y, float width, float height) {
		mContactsImage.x = x;
		mContactsImage.y = y + 25;
	}

	public void layoutCall(float x, float y, float width, float height) {
		mCallImage.x = x + 10;
		mCallImage.y = y + 15;
	}

	public void layoutCoins(float x, float y, float width, float height) {
		mCoinsImage.x = x;
		// Top-aligns the hint with the target: y - (hintHeight - height) puts the hint's top at y
		// + height, so it hangs downward.
		mCoinsImage.y = y - (mCoinsImage.height - height);
	}

	public void layoutSettings(float x, float y, float width, float height) {
		// Aligns the right and top edges as the number and coins hints do, then shifts the hint 5
		// left and 5 down.
		mSettingsImage.x = x - (mSettingsImage.width - width) - 5;
		mSettingsImage.y = y - (mSettingsImage.height - height) - 5;
	}

	@Override
	protected String getAtlasPath() {
		return mContext.getResources().getString(R.string.call_help_atlas);
	}

}
