/*
 * Compact balance widget: init loads a background texture and an icon texture, layout builds a
 * button, an icon image and a label from them and sizes the group to the background, and free
 * disposes both textures. setString re-centres the label vertically each time its text changes.
 * layout may also ask the server for minutes, depending on the no_server_unlim string resource.
 */
package com.dalviria.madcallme.screens.view;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dalviria.madcallme.GLFonts;
import com.dalviria.madcallme.GLTextures;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.VoiceChangerGame;

public class SmallBalanceView extends BalanceView {

	@Override
	public void init() {
		super.init();
		mBalanceBGTexture = GLTextures.getInstance().createTexture(
				"Images/small_balance.png");
		mBalanceIconTexture = GLTextures.getInstance().createTexture(
				"Images/small_balance_icon.png");
	}

	@Override
	public void free() {
		super.free();
		GLTextures.getInstance().disposeTexture(mBalanceBGTexture);
		GLTextures.getInstance().disposeTexture(mBalanceIconTexture);
	}

	@Override
	public void layout() {
		mBalanceBG = new Button(new TextureRegion(mBalanceBGTexture));
		mBalanceBG.x = 0;
		mBalanceBG.y = 0;
		addActor(mBalanceBG);
		// The group takes its size from the background button, so this must come before the icon
		// and label offsets below, which use height and width.
		height = mBalanceBG.height;
		width = mBalanceBG.width;
		mBalanceIcon = new Image(mBalanceIconTexture);
		mBalanceIcon.x = mBalanceIcon.width / 2 - 4;
		mBalanceIcon.y = height / 2 - mBalanceIcon.height / 2 - 2;
		addActor(mBalanceIcon);
		mLabel = new LabelUpdateFont("00000", GLFonts.SMALL_BALANCE, width);
		mLabel.x = mBalanceIcon.x + mBalanceIcon.width + 4;
		// The placeholder text is set before setBalance so the label already has a height and a y
		// position when the real value arrives.
		setString("00000");
		addActor(mLabel);
		setBalance(this.getAvailableMinutes());
	    if (VoiceChangerGame.getInstance().getMainActivity().getString(R.string.no_server_unlim).equals("0")){
			// The server is asked only when a refresh is forced or no minutes are cached yet.
			if (updateAvailableMinutesForse || availableMinutes == null)
			    updateAvailableMinutesFromServer();
	    }

	}

	@Override
	protected void setString(String balanceString) {
		mLabel.setText(balanceString);
		mLabel.y = height / 2 - mLabel.height / 2 + 7;
	}
}
