/*
 * Offers send, share and replay after a recording; each button opens its matching screen, and back
 * returns to the record screen. init loads six button textures, a film overlay and a background
 * picked by the last selected character id, and free disposes all eight. show stacks the
 * background, the overlay and the replay button in one group 70 pixels below the top, with send
 * and share stacked directly beneath it.
 */
package com.dalviria.madcallme.screens;

import android.content.Context;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dalviria.madcallme.AuthorizationCurrent;
import com.dalviria.madcallme.GLTextures;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.VoiceChangerGame;

public class SelectMethodScreen extends AbstractBaseScreen {
	
	private Button mSendButton;
	private Texture mSendButtonUnpressedTexture;
	private Texture mSendButtonPressedTexture;
	
	private Button mShareButton;
	private Texture mShareButtonUnpressedTexture;
	private Texture mShareButtonPressedTexture;
	
	private Button mReplayButton;
	private Texture mReplayButtonUnpressedTexture;
	private Texture mReplayButtonPressedTexture;
	
	private final Context mContext;
	private Texture frameTexture;
	private Texture frameTextureOver;
        
	public SelectMethodScreen(Context context) {
		mContext = context;
	}
	
	@Override
	public void init() {
		super.init();
		
		mSendButtonUnpressedTexture = GLTextures.getInstance().createTexture("Images/send_button.png");
		mSendButtonPressedTexture = GLTextures.getInstance().createTexture("Images/send_button_press.png");
		mShareButtonUnpressedTexture = GLTextures.getInstance().createTexture("Images/share_button.png");
		mShareButtonPressedTexture = GLTextures.getInstance().createTexture("Images/share_button_press.png");
		mReplayButtonUnpressedTexture = GLTextures.getInstance().createTexture("Images/replay_button.png");
		mReplayButtonPressedTexture = GLTextures.getInstance().createTexture("Images/replay_button_press.png");
		// The background name includes the character id, e.g. id 3 gives "Images/film_back3.png";
		// it is fixed until the next init.
		String id = String.valueOf(AuthorizationCurrent.loadLastSelectedCharecterId());
		String format = "Images/film_back%s.png";
		frameTexture = GLTextures.getInstance().createTexture(String.format(format, id));
		frameTextureOver = GLTextures.getInstance().createTexture("Images/replay_img_film.png");
	}
	
	@Override
	public void free() {
		super.free();
		
		GLTextures.getInstance().disposeTexture(mSendButtonUnpressedTexture);
		GLTextures.getInstance().disposeTexture(mSendButtonPressedTexture);
		GLTextures.getInstance().disposeTexture(mReplayButtonUnpressedTexture);
		GLTextures.getInstance().disposeTexture(mReplayButtonPressedTexture);
		GLTextures.getInstance().disposeTexture(mShareButtonUnpressedTexture);
		GLTextures.getInstance().disposeTexture(mShareButtonPressedTexture);
		GLTextures.getInstance().disposeTexture(frameTexture);
		GLTextures.getInstance().disposeTexture(frameTextureOver);
	}

	@Override
	public boolean backKeyPressed() {
		VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_RECORD_ID);
		return true;
	}

	@Override
	public String getNavigatorLabel() {
		return mContext.getResources().getString(R.string.send_and_share);
	}

	@Override
	public void show() {
		super.show();
		Image imageFrame = new Image(frameTextureOver);
		// The overlay is stretched to full width but keeps its own height, which sets the group's
		// height.
		imageFrame.width = mLimitWidth;

		Group root = new Group();
		root.width = mLimitWidth;
		root.height = imageFrame.height;
		// The group is as wide as the limit, so this centering always gives x = 0.
		root.x = (mLimitWidth - root.width) / 2;
		root.y = mLimitHeight - 70 - root.height;
		mRoot.addActor(root);
		
		mReplayButton = new Button(new TextureRegion(mReplayButtonUnpressedTexture),
				new TextureRegion(mReplayButtonPressedTexture));
		mReplayButton.setClickListener(this);
		mReplayButton.x = (root.width - mReplayButton.width) / 2;
		// Replay is centered within the group, over the middle of the film strip.
		mReplayButton.y = (root.height - mReplayButton.height) / 2;
		
		
		Image imageBG = new Image(frameTexture);
		imageBG.width = mLimitWidth;
		// The background is centered vertically against the overlay's height, whether taller or
		// shorter.
		imageBG.y = (root.height - imageBG.height) / 2;
		// Add order is draw order: background, then film overlay, then the replay button on top.
		root.addActor(imageBG);
		root.addActor(imageFrame);
		root.addActor(mReplayButton);
		
		mSendButton = new Button(new TextureRegion(mSendButtonUnpressedTexture), 
				new TextureRegion(mSendButtonPressedTexture));
		mSendButton.setClickListener(this);
		mSendButton.x = (mLimitWidth - mSendButton.width) / 2;
		// Send sits directly below the group, and share directly below send, with no spacing.
		mSendButton.y = root.y - mSendButton.height;
		mRoot.addActor(mSendButton);
		
		mShareButton = new Button(new TextureRegion(mShareButtonUnpressedTexture), 
				new TextureRegion(mShareButtonPressedTexture));
		mShareButton.setClickListener(this);
		mShareButton.x = (mLimitWidth - mShareButton.width) / 2;
		mShareButton.y = mSendButton.y - mShareButton.height;
		mRoot.addActor(mShareButton);
	}

	

	@Override
	public void click(Actor actor, float x, float y) {
		// The base class handles the click first; the buttons below then pick which screen to
		// show.
		super.click(actor, x, y);
		if (actor.equals(mSendButton)) {
			VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SEND_ID);
		} else if (actor.equals(mShareButton)) {
			VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SHARE_ID);
		} else if (actor.equals(mReplayButton)) {
			VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_PLAY_ID);
		}
	}
	
	@Override
	protected String getSpentFlurryId() {
        return "select_method_screen_spent_time";
	}
}
