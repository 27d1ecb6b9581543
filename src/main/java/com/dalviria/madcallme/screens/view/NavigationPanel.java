/*
 * Top bar group holding a background image, a centred title cut to the panel width, and an
 * optional back button. init loads the back button textures, layout builds the actors and must
 * come after init, and free disposes the textures and removes the children. The panel is its own
 * click listener: a back click plays the click sound, then calls the IBackPressedListener if one
 * was given.
 */
package com.dalviria.madcallme.screens.view;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dalviria.madcallme.GLFonts;
import com.dalviria.madcallme.GLTextures;
import com.dalviria.madcallme.SoundManager;
import com.dalviria.madcallme.VoiceChangerGame;

public class NavigationPanel extends Group implements ClickListener {
	private Texture mBackUnpressedTexture, mBackPressedTexture;
	private Image mNavigationBar;
	private LabelUpdateFont mNavigatorLabel;
	private Button mBackButton;
	private String mLabel;
	/**
	 * Set by the constructor; decides whether init, layout and free touch the back button
	 * textures.
	 */
	boolean hasBackButton = false;
	IBackPressedListener listener;
	
	public NavigationPanel(boolean hasBackButton, IBackPressedListener listener) {
		this.hasBackButton = hasBackButton;
		this.listener = listener;
	}
	/**
	 * The height comes from the navigator panel texture and the width from the caller.
	 */
	public void layout(String label, float width) {
		Texture navigationBar = GLTextures.getInstance().getTexture(GLTextures.NAVIGATOR_PANEL);
		mLabel = label;
		this.width = width;
		height = navigationBar.getHeight();
		mNavigationBar = new Image(navigationBar);
		mNavigationBar.x = 0;
		mNavigationBar.y = 0;
		addActor(mNavigationBar);
		
		mNavigatorLabel = new LabelUpdateFont(mLabel, GLFonts.NAVIGATOR_TITLE, this.width);
		mNavigatorLabel.x = (this.width - mNavigatorLabel.width) / 2;
		// Equal to height/2 - label height/2 + 9, so the title's centre sits 9 units above the
		// panel's centre.
		mNavigatorLabel.y = (height + 12) / 2 - mNavigatorLabel.height / 2 + 3;
		addActor(mNavigatorLabel);
		
		if (hasBackButton) {
			mBackButton = new Button(new TextureRegion(mBackUnpressedTexture), new TextureRegion(mBackPressedTexture));
			mBackButton.x = 7;
			// The button's centre sits 4.5 units above the panel's centre, 7 units from the left
			// edge.
			mBackButton.y = (height + 12) / 2 - mBackButton.height / 2 - 1.5f;
			mBackButton.setClickListener(this);
			addActor(mBackButton);
		}
	}
	
	public void addRightActor(Actor actor) {
		// Right-aligned 10 units from the edge, with its centre raised 10 units. Call after
		// layout, which sets width and height.
		actor.x = width - actor.width - 10;
		actor.y = (height - actor.height) / 2 + 5 * 2;
		addActor(actor);
	}
	
	public void init() {
		if (hasBackButton) {
			mBackUnpressedTexture = GLTextures.getInstance().createTexture("Images/button_back.png");
			mBackPressedTexture = GLTextures.getInstance().createTexture("Images/button_back_press.png");
		}
	}

	public void free() {
		if (hasBackButton) {
			GLTextures.getInstance().disposeTexture(mBackUnpressedTexture);
			GLTextures.getInstance().disposeTexture(mBackPressedTexture);
		}
		clear();
	}

	@Override
	public void click(Actor actor, float x, float y) {
		// Only the back button registers this panel as its listener, and only when hasBackButton
		// is true.
		if (mBackButton.equals(actor)) {
			VoiceChangerGame.getInstance().playSound(SoundManager.CLICK);
			// The click sound plays even when no listener was given.
			if(listener != null){
				listener.back();
			}
		}
	}

}
