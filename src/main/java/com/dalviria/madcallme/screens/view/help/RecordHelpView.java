/*
 * Help overlay for the recording screen with only a background stretched to the given size and a
 * text image centred on it. layout needs init to have run while the overlay was visible.
 */
package com.dalviria.madcallme.screens.view.help;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dalviria.madcallme.R;

public class RecordHelpView extends HelpView {

	private static final String SHARED_PREF_RECORD_HELP = "record_help";
	
	private Image mBGImage;
	private Image mTextImage;

	public RecordHelpView(Context context) {
		super(context, SHARED_PREF_RECORD_HELP);
	}

	@Override
	public void init() {
		super.init();
		if (isVisible) {
			mBGImage = new Image(mAtlas.findRegion("bg"));
			addActor(mBGImage);
			mTextImage= new Image(mAtlas.findRegion("text"));
			addActor(mTextImage);
		}
	}

	public void layout(float width, float height) {
		x = 0;
		y = 0;
		this.width = width;
		this.height = height;
		mBGImage.width = width;
		mBGImage.height = height;
		
		// Centred by halving the spare space; for example, a width of 480 and a text width of 300
		// give x = 90.
		mTextImage.x = (width - mTextImage.width) / 2;
		mTextImage.y = (height - mTextImage.height) / 2;
	}

	@Override
	protected String getAtlasPath() {
		return mContext.getResources().getString(R.string.record_help_atlas);
	}
}
