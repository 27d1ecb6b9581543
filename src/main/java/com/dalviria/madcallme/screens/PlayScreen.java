/*
 * Plays back the recorded sound while the current character is drawn centred on a full-stage
 * background, with a play button and a stop button that share one spot and swap visibility. init
 * loads the four button textures and free disposes them, so init has to run before show, which is
 * where addButtons uses them. show builds the character view, adds the buttons, starts playback at
 * once and registers the service listener; hide stops the sound and removes the listener. Playback
 * ends either through the stop button or through the service's playingStopped callback, and both
 * paths go through onStopPlaying.
 */
package com.dalviria.madcallme.screens;

import android.content.Context;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dalviria.madcallme.GLTextures;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.screens.character.CharacterView;
import com.dalviria.madcallme.voicechanger.IVoicechangerServiceListener;
import com.dalviria.madcallme.voicechanger.SoundUtils;
import com.dalviria.madcallme.voicechanger.VoicechangerService;

public class PlayScreen extends AbstractBaseScreen {

	protected Button mStartButton;
	protected Button mStopButton;
	protected Texture mStartUnpressedTexture;
	protected Texture mStartPressedTexture;
	protected Texture mStopUnpressedTexture;
	protected Texture mStopPressedTexture;
	private CharacterView mCharacterView;
	private final Context mContext;
	/**
	 * Service callbacks arrive here only between show and hide, which add and remove this
	 * listener. A finished recording sends the user to method selection, and finished playback
	 * brings the play button back.
	 */
	private IVoicechangerServiceListener listener = new IVoicechangerServiceListener() {

		@Override
		public void recordStopped() {
			VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SELECT_METHOD_ID);
		}

		@Override
		public void playingStopped() {
			onStopPlaying();
		}

		@Override
		public void hasSound() {
		}

		@Override
		public void error(Exception e) {
		}

		@Override
		public void charecterSelected() {
		}
	};

	public PlayScreen(Context context) {
		mContext = context;
	}

	@Override
	public boolean backKeyPressed() {
		// Sound is stopped before leaving so it does not keep playing on the method selection
		// screen; true is returned in every case.
		SoundUtils.getInstance().stopManually();
		VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SELECT_METHOD_ID);
		return true;
	};

	@Override
	public void show() {
		super.show();
		mCharacterView = new CharacterView();
		// Centred on the stage, for example stage width 800 and view width 400 give x = (800 -
		// 400) / 2 = 200.
		mCharacterView.x = (mStageWidth - mCharacterView.width) / 2f;
		mCharacterView.y = (mStageHeight - mCharacterView.height) / 2f;
		mRoot.addActor(mCharacterView);
		// addButtons must come before startPlaying, because startPlaying sets visibility on both
		// buttons and they are only created here.
		addButtons();
		startPlaying();
		VoicechangerService.addIVoicechangerServiceListener(listener);
	}

	@Override
	protected void drawBG() {
		mBG = new Image(GLTextures.getInstance().getTexture(GLTextures.CHARACTER_BACKGROUND));
		// Stretched to the full stage, so the centring offsets below both work out to 0.
		mBG.width = mStageWidth;
		mBG.height = mStageHeight;
		mBG.x = (mStageWidth - mBG.width) / 2f;
		mBG.y = (mStageHeight - mBG.height) / 2f;
		mRoot.addActor(mBG);
	};

	@Override
	public void hide() {
		super.hide();
		SoundUtils.getInstance().stopManually();
		VoicechangerService.removeIVoicechangerServiceListener(listener);
	};

	/**
	 * Both buttons sit at y = 20, centred in mLimitWidth rather than the stage width. The stop
	 * button starts visible because show starts playback right after this. It also needs
	 * mCharacterView to exist already, since it loads the current character data into it.
	 */
	private void addButtons() {
		mStartButton = new Button(new TextureRegion(mStartUnpressedTexture), new TextureRegion(
				mStartPressedTexture));
		mStartButton.x = (mLimitWidth - mStartButton.width) / 2f;
		mStartButton.y = 20;
		mStartButton.setClickListener(this);
		mStartButton.visible = false;
		mRoot.addActor(mStartButton);

		mStopButton = new Button(new TextureRegion(mStopUnpressedTexture), new TextureRegion(
				mStopPressedTexture));
		mStopButton.x = (mLimitWidth - mStopButton.width) / 2f;
		mStopButton.y = 20;
		mStopButton.setClickListener(this);
		mStopButton.visible = true;
		mRoot.addActor(mStopButton);

		mCharacterView.setData(VoiceChangerGame.getInstance().getCharacterDataController()
				.getCurrentCharacterData());
	}

	@Override
	public void click(Actor actor, float x, float y) {
		super.click(actor, x, y);
		// Stop halts playback by hand and then runs the same UI reset that the service callback
		// uses when playback ends by itself.
		if (actor.equals(mStartButton)) {
			startPlaying();
		} else if (actor.equals(mStopButton)) {
			SoundUtils.getInstance().stopPlayManually();
			onStopPlaying();
		}
	}

	@Override
	protected String getSpentFlurryId() {
		return "play_screen_spent_time";
	}

	public CharacterView getCharacterView() {
		return mCharacterView;
	}

	/**
	 * Starts playback again and shows only the stop button.
	 */
	public void startPlaying() {
		SoundUtils.getInstance().startPlayManually();
		mStartButton.visible = false;
		mStopButton.visible = true;
	}

	public void onStopPlaying() {
		// Resets the sound animation and waiting state, then shows only the play button.
		SoundUtils.getInstance().resetAnimation();
		SoundUtils.getInstance().enableWaiting();
		mStartButton.visible = true;
		mStopButton.visible = false;
	}

	@Override
	public String getNavigatorLabel() {
		return mContext.getResources().getString(R.string.preview_video);
	}

	@Override
	public void init() {
		super.init();
		// These textures are released in free and read by addButtons during show.
		mStartUnpressedTexture = GLTextures.getInstance().createTexture(
				"Images/play_button.png");
		mStartPressedTexture = GLTextures.getInstance().createTexture(
				"Images/play_button_press.png");
		mStopUnpressedTexture = GLTextures.getInstance().createTexture(
				"Images/stop_button.png");
		mStopPressedTexture = GLTextures.getInstance().createTexture("Images/stop_button_press.png");
	}

	@Override
	public void free() {
		super.free();
		GLTextures.getInstance().disposeTexture(mStartUnpressedTexture);
		GLTextures.getInstance().disposeTexture(mStartPressedTexture);
		GLTextures.getInstance().disposeTexture(mStopUnpressedTexture);
		GLTextures.getInstance().disposeTexture(mStopPressedTexture);
	}
}
