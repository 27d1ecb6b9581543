/*
 * Help overlay for the character selection screen. init adds a background and six hint images from
 * the atlas, and each layoutX places a hint against a target control's bounds. layoutTalk reads
 * the group width and the already placed select and coins hints, so it must run after layout,
 * layoutSelectChar and layoutBalance. All layout methods need init to have created the images
 * while the overlay was visible.
 */
package com.dalviria.madcallme.screens.view.help;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dalviria.madcallme.R;

public class CharSelectHelpView extends HelpView {

	private static final String SHARED_PREF_CHAR_SELECT_HELP = "char_select_help";

	private Image mCoinsImage;
	private Image mSelectCharImage;
	private Image mPostImage;
	private Image mCallImage;
	private Image mTalkImage;
	private Image mBGImage;
	private Image mInfoImage;

	public CharSelectHelpView(Context context) {
		super(context, SHARED_PREF_CHAR_SELECT_HELP);
	}

	@Override
	public void init() {
		super.init();
		if (isVisible) {
			mBGImage = new Image(mAtlas.findRegion("bg"));
			addActor(mBGImage);

			mCoinsImage = new Image(mAtlas.findRegion("coins"));
			addActor(mCoinsImage);

			mInfoImage = new Image(mAtlas.findRegion("info"));
			addActor(mInfoImage);

			mTalkImage = new Image(mAtlas.findRegion("talk"));
			addActor(mTalkImage);

			mSelectCharImage = new Image(mAtlas.findRegion("select"));
			addActor(mSelectCharImage);

			mPostImage = new Image(mAtlas.findRegion("post"));
			addActor(mPostImage);

			mCallImage = new Image(mAtlas.findRegion("call"));
			addActor(mCallImage);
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

	public void layoutCall(float x, float y, float width, float height) {
		mCallImage.x = x - (mCallImage.width - width) - 20;
		mCallImage.y = y + 28;
	}

	public void layoutPost(float x, float y, float width, float height) {
		mPostImage.x = x + 15;
		mPostImage.y = y + 20;
	}

	public void layoutSelectChar(float x, float y, float width, float height) {
		// Centres the hint horizontally over the target and sits it directly on top, at y +
		// height.
		mSelectCharImage.x = x + (width - mSelectCharImage.width) / 2;
		mSelectCharImage.y = y + height;
	}

	public void layoutBalance(float x, float y, float width, float height) {
		mCoinsImage.x = x;
		mCoinsImage.y = y - (mCoinsImage.height - height);
	}

	public void layoutInfo(float x, float y, float width, float height) {
		// Places the hint so its right and top edges coincide with the target's.
		mInfoImage.x = x - (mInfoImage.width - width);
		mInfoImage.y = y - (mInfoImage.height - height);
	}

	public void layoutTalk() {
		// Horizontal centring uses this group's width, which layout sets.
		mTalkImage.x = (width - mTalkImage.width) / 2;
		float selectY = mSelectCharImage.y + mSelectCharImage.height;
		float topY = mCoinsImage.y;
		// Vertically centres the talk hint in the gap between the top of the select hint and the
		// bottom of the coins hint. For example, selectY 200, topY 500 and a hint height of 100
		// give 200 + (500 - 200 - 100) / 2 = 300.
		mTalkImage.y = selectY + (topY - selectY - mTalkImage.height) / 2;
	}

	@Override
	protected String getAtlasPath() {
		return mContext.getResources().getString(R.string.char_help_atlas);
	}

}
