/*
 * Large balance view: init loads the background texture, and layout builds the button and label
 * and sizes the view to the background. The text is the number followed by the localized minutes
 * suffix, centred over the background.
 */
package com.dalviria.madcallme.screens.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.dalviria.madcallme.GLFonts;
import com.dalviria.madcallme.GLTextures;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.VoiceChangerGame;

public class BigBalanceView extends BalanceView {

	public void init() {
		super.init();
		
		mBalanceBGTexture = GLTextures.getInstance().createTexture("Images/big_balance.png");
	}
	
	public void free() {
		super.free();
		
		GLTextures.getInstance().disposeTexture(mBalanceBGTexture);
	}
	
    /**
     * Call after init, because the button is built from mBalanceBGTexture.
     */
    public void layout() {
		mBalanceBG = new Button(new TextureRegion(mBalanceBGTexture));
		mBalanceBG.x = 0;
		mBalanceBG.y = 0;
		addActor(mBalanceBG);
		height = mBalanceBG.height;
		width  = mBalanceBG.width;
		
		// The text is cut to fit the view width.
		mLabel = new LabelUpdateFont("0", GLFonts.BIG_BALANCE, width);
		mLabel.setAlignment(1, 1);
		setString("0");
		addActor(mLabel);

		// Shows the cached value at once. The server is asked only outside unlimited mode, and
		// only when nothing is cached or updateAvailableMinutesForse is set.
		setBalance(getAvailableMinutes());
		if (VoiceChangerGame.getInstance().getMainActivity().getString(R.string.no_server_unlim).equals("0")) {
			if (updateAvailableMinutesForse || availableMinutes == null) {
				updateAvailableMinutesFromServer();
			}
		}
	}
	
    @Override
	protected void setBalance(final int balance) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				setString(String.valueOf(balance));
				for(IBalanceViewChangeListener listener : listeners){
					listener.availableMinutes(balance);
				}
			}
		});
	}
    
	protected void setString(String balanceString) {
		mLabel.setText(balanceString + " " + VoiceChangerGame.getInstance().getMainActivity().getResources().getString(R.string.balance_min));
		// Recentred on every change because the label width follows the text; the label then sits
		// 15 units above centre.
		mLabel.x = width/2 - mLabel.width/2;
		mLabel.y = height/2 - mLabel.height/2 + 15;
	}
	
}
