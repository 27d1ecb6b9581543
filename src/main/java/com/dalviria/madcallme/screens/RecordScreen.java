/*
 * Runs the recording step for the selected character. The start button plays a cue sound and waits
 * SOUND_TIME ms on a Timer thread, then starts recording through SoundUtils and swaps to the stop
 * button on the render thread. Stopping too early stops the take and shows an error dialog.
 * Otherwise the duration is logged to Flurry and the game moves to the select-method screen, as it
 * also does when the service reports that recording stopped. The nested Frame draws a viewfinder
 * border, a countdown and a flashing icon from the outer mIsRecord and mStartRecordTime, while a
 * help overlay blocks the buttons until touched away.
 */
package com.dalviria.madcallme.screens;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.flurry.android.FlurryAgent;
import com.dalviria.madcallme.AuthorizationCurrent;
import com.dalviria.madcallme.GLFonts;
import com.dalviria.madcallme.GLTextures;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.SoundManager;
import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.screens.character.CharacterView;
import com.dalviria.madcallme.screens.character.Characters;
import com.dalviria.madcallme.screens.view.LabelUpdateFont;
import com.dalviria.madcallme.screens.view.help.RecordHelpView;
import com.dalviria.madcallme.voicechanger.IVoicechangerServiceListener;
import com.dalviria.madcallme.voicechanger.SoundUtils;
import com.dalviria.madcallme.voicechanger.VoicechangerService;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RecordScreen extends AbstractBaseScreen {
	
	protected Texture mStartUnpressedTexture;
	protected Texture mStartPressedTexture;
	protected Button mStartButton;
	
	protected Texture mStopUnpressedTexture;
	protected Texture mStopPressedTexture;
	protected Button mStopButton;
	
	/**
	 * Milliseconds; a stop press at or under this long after the start takes the too-short branch.
	 */
	private static final int MIN_RECORD_TIME = 2000;
	/**
	 * Milliseconds between the cue sound and the actual start of recording.
	 */
	private static final int SOUND_TIME = 400;
	
	private final Context mContext;
	
	/**
	 * True only while the stop button is shown; Frame reads it each frame to run the countdown and
	 * flash the icon.
	 */
	private boolean mIsRecord;
	/**
	 * Wall-clock start of the current take, shared by the stop check, the Flurry log and Frame's
	 * countdown.
	 */
	private long mStartRecordTime;
	
	private CharacterView mCharacterView;
	private final Frame mFrameView;
	/**
	 * Non-null only while a start delay is pending, so repeated start taps are ignored until the
	 * task finishes.
	 */
	private Timer mSoundTimer;
	/**
	 * Read by the pending start task so a back press during the delay stops the recording it just
	 * began.
	 */
	private boolean mIsBackKeyPressed;
	/**
	 * Static, so it outlives any one screen instance; a start click clears it and hide logs a
	 * close event only while it is still set.
	 */
	private static boolean openedFromCharSelectScreen = false;
	
	private final RecordHelpView mHelpView;
	
	public RecordScreen(Context context) {
		mContext = context;
		
		mHelpView = new RecordHelpView(context);
		mFrameView = new Frame();
		
		mSoundTimer = null;
	}
	
	@Override
	public boolean backKeyPressed() {
		// Cancelling the pending start keeps recording from beginning after the user has left.
		if (mSoundTimer != null) {
			mSoundTimer.cancel();
			mSoundTimer = null;
		}
		// The first back press only dismisses the help overlay; a later one leaves the screen.
		if (mHelpView.isVisible) {
			hideHelpView();
		} else {
			mIsBackKeyPressed = true;
			updateStopPlay(true, false);
			// The lock keeps this stop from running between the timer task's start call and its
			// back-press check.
			synchronized (mObject) {
				SoundUtils.getInstance().stopManually();
			}
			VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_CHAR_SELECT_ID);
		}
		return true;
	}

	@Override
	public boolean isBannerVisible() {
		return false;
	}
	
	@Override
	public void onActivityPause() {
		if (mSoundTimer != null) {
			mSoundTimer.cancel();
			mSoundTimer = null;
		}
		// Brings the screen back to its idle state: start button shown, countdown reset, icon
		// hidden.
		mIsRecord = false;
		updateStopPlay(true, false);
		mFrameView.update();
		if (mCharacterView != null) {
			mCharacterView.resetAnimation();
		}
	}
	
	@Override
	public void init() {
		super.init();
		
		mStartUnpressedTexture = GLTextures.getInstance().createTexture("Images/rec_button.png");
		mStartPressedTexture = GLTextures.getInstance().createTexture("Images/rec_button_press.png");
		mStopUnpressedTexture = GLTextures.getInstance().createTexture("Images/stop_button.png");
		mStopPressedTexture = GLTextures.getInstance().createTexture("Images/stop_button_press.png");
		
		mHelpView.init();
		mFrameView.init();
	}
	
	@Override
	public void free() {
		super.free();
		
		GLTextures.getInstance().disposeTexture(mStartUnpressedTexture);
		GLTextures.getInstance().disposeTexture(mStartPressedTexture);
		GLTextures.getInstance().disposeTexture(mStopUnpressedTexture);
		GLTextures.getInstance().disposeTexture(mStopPressedTexture);
		
		mHelpView.free();
		mFrameView.free();
	}
	
	
	@Override
	public String getNavigatorLabel() {
		return mContext.getResources().getString(R.string.make_and_share_video_message);
	}

	@Override
	public void show() {
		super.show();
		
		mIsRecord = false;
		mIsBackKeyPressed = false;
		
		// Any previous take is cleared so the next screens only see the new recording.
		VoiceChangerGame.getInstance().clearRecordedVideo();
		
		mCharacterView = new CharacterView();
		mCharacterView.x = (mStageWidth - mCharacterView.width) / 2;
		mCharacterView.y = (mStageHeight - mCharacterView.height) / 2;
		mRoot.addActor(mCharacterView);
		
		addButtons();
		addFrame();
		addHelpView();
		
		// Registered here and removed in hide, so service callbacks reach only a shown screen.
		VoicechangerService.addIVoicechangerServiceListener(listener);
	}
	
	@Override
	protected void drawBG() {
		// The background is stretched to the stage, so the centering offsets below come out as
		// zero.
		mBG = new Image(GLTextures.getInstance().getTexture(GLTextures.CHARACTER_BACKGROUND));
		mBG.width = mStageWidth;
		mBG.height = mStageHeight;
		mBG.x = (mStageWidth - mBG.width) / 2;
		mBG.y = (mStageHeight - mBG.height) / 2;
		mRoot.addActor(mBG);
	}
	
	@Override
	public void hide() {
		super.hide();
		if(isOpenedFromCharSelectScreen()){
			FlurryAgent.logEvent("record_screen_close_no_other");
		}
		
		SoundUtils.getInstance().stopManually();
		
		VoicechangerService.removeIVoicechangerServiceListener(listener);
	}

	@Override
	public void render(float delta) {
		super.render(delta);
	}
	
	private void addFrame() {
		// Frame.layout reads the atlas loaded in init, so init must already have run.
		mFrameView.layout();
		mRoot.addActor(mFrameView);
	}
	
	private void addHelpView() {
		// The overlay is only added while still visible; once hidden it stays off for later shows.
		if (mHelpView.isVisible) {
			mHelpView.layout(mStageWidth, mStageHeight);
			mRoot.addActor(mHelpView);
		}
	}

	private void addButtons() {
		mStartButton = new Button(new TextureRegion(mStartUnpressedTexture), 
				new TextureRegion(mStartPressedTexture));
		// Start and stop share one spot; updateStopPlay keeps exactly one of them visible.
		mStartButton.x = (mLimitWidth - mStartButton.width) / 2;
		mStartButton.y = 54;
		mStartButton.setClickListener(this);
		// Buttons stay untouchable under the help overlay; hideHelpView re-enables start.
		mStartButton.touchable = !mHelpView.isVisible;
		mStartButton.visible = true;
		mRoot.addActor(mStartButton);
		
		mStopButton = new Button(new TextureRegion(mStopUnpressedTexture), 
				new TextureRegion(mStopPressedTexture));
		mStopButton.x = (mLimitWidth - mStopButton.width) / 2;
		mStopButton.y = 54;
		mStopButton.setClickListener(this);
		mStopButton.touchable = !mHelpView.isVisible;
		mStopButton.visible = false;
		mRoot.addActor(mStopButton);
		
		mCharacterView.setData(VoiceChangerGame.getInstance().getCharacterDataController().getCurrentCharacterData());
	}
	
	@Override
	public void click(Actor actor, float x, float y) {
		// Clicks are ignored entirely while the help overlay is up.
		if (!mHelpView.isVisible) {
			if (actor.equals(mStartButton)) {
				openedFromCharSelectScreen = false;
				onClickStartButton();
			} else if (actor.equals(mStopButton)) {
				onClickStopButton();
			}
		}
	}
	
	@Override
	protected String getSpentFlurryId() {
		return "record_screen_spent_time";
	}
	
	private final Object mObject = new Object();
	
	private void onClickStartButton() {
		if (mSoundTimer == null) {
			VoiceChangerGame.getInstance().playSound(SoundManager.VIDEO_RECORD);
			
			// Start is disabled for the delay; updateStopPlay later enables whichever button
			// applies.
			mStartButton.touchable = false;
			
			// The task keeps its own reference, so it cancels its own timer even after mSoundTimer
			// has been replaced or cleared.
			final Timer timer = mSoundTimer = new Timer();
			mSoundTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					// The task runs once, so its timer's thread ends with it.
					timer.cancel();
					synchronized (mObject) {
						SoundUtils.getInstance().startRecordManually();
						// A back press during the delay still starts the recorder, so it is
						// stopped here at once and the buttons are left alone.
						if (mIsBackKeyPressed) {
							SoundUtils.getInstance().stopManually();
							mSoundTimer = null;
							return;
						}
					}
					// Taken after recording really starts, so the countdown and the minimum-length
					// check ignore the cue delay.
					mStartRecordTime = System.currentTimeMillis();
					// The buttons change on the render thread, not the Timer's own thread.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							updateStopPlay(false, false);
						}
					});
					mSoundTimer = null;
				}
			}, SOUND_TIME);
		}
	}
	
	private void onClickStopButton() {
		// Example: a stop 1500 ms after start gives 1500 ≤ 2000 and shows the error; at 2500 ms
		// the take is kept.
		if (System.currentTimeMillis() - mStartRecordTime <= MIN_RECORD_TIME) {
			SoundUtils.getInstance().stopManually();
			mFrameView.update();
			VoiceChangerGame.getInstance().showErrorDialog(
					mContext.getResources().getString(R.string.short_period));
		} else {
			logRecordStopped();
			SoundUtils.getInstance().stopRecordManually();
			VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SELECT_METHOD_ID);
		}
		// Both branches restore the start button and play the cue sound again.
		updateStopPlay(true, true);
	}
	
	private void logRecordStopped() {
		Map<String, String> map = new HashMap<String, String>();
		// Seconds are truncated, so 2999 ms logs as "2" alongside the exact milliseconds.
		long time = System.currentTimeMillis() - mStartRecordTime;
		map.put("time_in_seconds", String.valueOf(time / 1000));
		map.put("time_in_miliseconds", String.valueOf(time));
		int currentCharacter = AuthorizationCurrent
				.loadLastSelectedCharecterId();
		map.put("current_character", String.valueOf(currentCharacter));
		// The stored character id is used directly as an index into CHARACTER_VIDEO_IDS.
		map.put("current_character_name",
				String.valueOf(Characters.CHARACTER_VIDEO_IDS[currentCharacter]));
		FlurryAgent.logEvent("record_screen_record_time",
				map);
	}
	
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// Any touch release dismisses the overlay, and the event still goes on to normal handling.
		if (mHelpView.isVisible) {
			hideHelpView();
		}
		return super.touchUp(screenX, screenY, pointer, button);
	}
	
	private void hideHelpView() {
		mHelpView.hide();
		mRoot.removeActor(mHelpView);
		mStartButton.touchable = true;
	}
	
	public CharacterView getCharacterView() {
		return mCharacterView;
	}

	/**
	 * @param isStop Whether recording is stopped: shows the start button and hides the stop button.
	 */
	public void updateStopPlay(boolean isStop, boolean isPlaySound) {
		if (isPlaySound) {
			VoiceChangerGame.getInstance().playSound(SoundManager.VIDEO_RECORD);
		}
		// mIsRecord mirrors the stop button, so the Frame countdown runs exactly while stop is
		// offered.
		mStartButton.visible = isStop;
		mStartButton.touchable = isStop;
		mStopButton.visible = !isStop;
		mStopButton.touchable = !isStop;
		mIsRecord = !isStop;
	}
	
	public static boolean isOpenedFromCharSelectScreen() {
		return openedFromCharSelectScreen;
	}
	
	public static void setOpenedFromCharSelectScreen(boolean openedFromCharSelectScreen) {
		RecordScreen.openedFromCharSelectScreen = openedFromCharSelectScreen;
		
	}
	
	private IVoicechangerServiceListener listener = new IVoicechangerServiceListener() {
		
		@Override
		public void recordStopped() {
			// The callback's thread is not guaranteed, so logging and the screen switch are posted
			// to the render thread.
			Gdx.app.postRunnable(new Runnable() {
				
				@Override
				public void run() {
					logRecordStopped();
					VoiceChangerGame.getInstance().showScreen(VoiceChangerGame.SCREEN_SELECT_METHOD_ID);
					
				}
			});
		}
		
		@Override
		public void playingStopped() {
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
	
	/**
	 * Overlay group for the recording viewfinder; its state is reset by update and advanced by act
	 * each frame.
	 */
	class Frame extends Group {
		
		/**
		 * Seconds between flips of the recording icon's visibility.
		 */
		private static final float ICON_FLASH_DELAY = 0.55f;
		private TextureAtlas mAtlas;
		private NinePatch mBg;
		private Image mIcon;
		
		private LabelUpdateFont mLabel;
		private TextureRegion mLineTexture;
		/**
		 * Last value written to the label; act rewrites the text only when this changes.
		 */
		private int mSeconds;
		private float mIconFlashTimer;
		
		public Frame() {
			
		}
		
		public void init() {
			mAtlas = GLTextures.getInstance().createAtlas("Images/record_frame_atlas");
			mLineTexture = mAtlas.findRegion("line");
		}
		
		public void free() {
			clear();
			GLTextures.getInstance().disposeAtlas(mAtlas);
		}
		
		public void layout() {
			x = 0;
			y = 0;
			width = mLimitWidth;
			height = mLimitHeight;
			
			TextureRegion texture = mAtlas.findRegion("frame");
			// Splitting one pixel short of the middle keeps nearly half the region as each corner
			// and stretches only a thin strip.
			mBg = new NinePatch(texture, texture.getRegionWidth() / 2 - 1,
					texture.getRegionWidth() / 2 - 1, texture.getRegionHeight() / 2 - 1,
					texture.getRegionHeight() / 2 - 1);
			
			mIcon = new Image(mAtlas.findRegion("icon"));
			mIcon.x = width - 143;
			// Vertically centers the icon in the 49-pixel band along the top edge.
			mIcon.y = height - 49 + (49 - mIcon.height) / 2;
			mIcon.visible = false;
			addActor(mIcon);
			
			mSeconds = VoicechangerService.RECORD_MAX_LENGTH;
			mLabel = new LabelUpdateFont("00:" + mSeconds, GLFonts.RECORD_TIME_LABEL, mLimitWidth);
			// Centers the label in a 100-pixel slot starting at x = 44, inside the gap left in the
			// top border line.
			mLabel.x = 44 + (100 - mLabel.width) / 2;
			mLabel.y = height - 49 + (49 - mLabel.height) / 2;
			addActor(mLabel);
		}
		
		public void update() {
			mSeconds = VoicechangerService.RECORD_MAX_LENGTH;
			if (mLabel != null) {
				mLabel.setText("00:" + mSeconds);
			}
			
			mIconFlashTimer = 0;
			if (mIcon != null) {
				mIcon.visible = false;
			}
		}
		
		@Override
		public void act(float delta) {
			super.act(delta);
			
			if (mLabel != null) {
				int secondsLabel = mSeconds;
				if (mIsRecord) {
					// The cast applies to the elapsed milliseconds before the division, so whole
					// seconds are truncated; after 12.4 s the label shows the max length minus 12,
					// and it never goes below zero.
					secondsLabel = VoicechangerService.RECORD_MAX_LENGTH - (int)(System.currentTimeMillis() - mStartRecordTime) / 1000; 
					if (secondsLabel < 0) {
						secondsLabel = 0;
					}
				}
				if (mSeconds != secondsLabel) {
					String seconds = String.valueOf(secondsLabel);
					// Single digits are zero-padded, e.g. 7 becomes "00:07".
					if (seconds.length() == 1) {
						seconds = "0" + seconds;
					}
					mLabel.setText("00:" + seconds);
					mSeconds = secondsLabel;
				}
			}
			
			if (mIsRecord) {
				// Delta accumulates until it passes the delay, then the icon flips and the timer
				// restarts; the icon is hidden again only through update.
				if (mIconFlashTimer >= ICON_FLASH_DELAY) {
					mIconFlashTimer = 0;
					mIcon.visible = !mIcon.visible ? true : false;
				}
				mIconFlashTimer += delta;
			}
		}
		
		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {
			if (mBg != null) {
				// The group's transform is applied only around the batch calls so drawing uses the
				// group's own coordinates.
				if (transform) {
					applyTransform(batch);
				}
				mBg.draw(batch, 0, 0, width, height);
				if (transform) {
					resetTransform(batch);
				}
			}
			
			if (mLineTexture != null) {
				if (transform) {
					applyTransform(batch);
				}
				batch.draw(mLineTexture, 27, 27, 3, height - 54);
				batch.draw(mLineTexture, 27, 27, (width - 128) / 2 - 27, 3);
				batch.draw(mLineTexture, 27, height - 30, 17, 3);
				batch.draw(mLineTexture, 144, height - 30, width - 288, 3);
				
				batch.draw(mLineTexture, width - 27 - 3, 27, 3, height - 54);
				batch.draw(mLineTexture, width - 27 - ((width - 128) / 2 - 27), 27, (width - 128) / 2 - 27, 3);
				batch.draw(mLineTexture, width - 27 - 17, height - 30, 17, 3);
				
				// Side ticks at mid-height plus a top tick and a center cross mark the middle of
				// the frame.
				batch.draw(mLineTexture, 10, (height - 3) / 2, 39, 3);
				batch.draw(mLineTexture, width - 49, (height - 3) / 2, 39, 3);
				batch.draw(mLineTexture, (width - 3) / 2, height - 49, 3, 36);
				batch.draw(mLineTexture, (width - 3) / 2, (height - 35) / 2, 3, 35);
				batch.draw(mLineTexture, (width - 35) / 2, (height - 3) / 2, 35, 3);
				if (transform) {
					resetTransform(batch);
				}
			}
			// Children (icon and label) are drawn after the border so they sit on top of it.
			super.draw(batch, parentAlpha);
		}
	}
}
