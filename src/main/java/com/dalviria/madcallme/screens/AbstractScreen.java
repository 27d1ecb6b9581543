/*
 * Base for the app's libGDX screens. show builds a stage sized to the device's aspect ratio and
 * routes input through a multiplexer, stage first and this screen second; it then has subclasses
 * draw the background and navigation panel and sets the banner. Touch down and up on the root
 * group record which actor was clicked. hide logs the time spent on the screen to Flurry, then
 * clears the root, disposes the stage and calls free, all under showingScreenLocker, the lock that
 * show holds while building them.
 */
package com.dalviria.madcallme.screens;

import android.os.Message;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.flurry.android.FlurryAgent;
import com.dalviria.madcallme.Build;
import com.dalviria.madcallme.BuildTypes;
import com.dalviria.madcallme.DialogListener;
import com.dalviria.madcallme.R;
import com.dalviria.madcallme.SoundManager;
import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.utils.Helper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractScreen
		implements Screen, ClickListener, InputProcessor {

	private static final boolean DEBUG = false;

	private static final String TAG = "AbstractScreen";

	protected float mStageWidth;
	protected float mStageHeight;
	
	/**
	 * In stage units; AbstractBaseScreen uses it as the overlap between the navigation panel and
	 * the content area.
	 */
	public static final int padding = 7;

	private Actor mLastTouchDownActor;

	/**
	 * Set by touchUp, and stays null unless the press and the release hit the same actor.
	 */
	protected Actor mLastClickActor;

	private Stage mStage;

	protected int mLimitWidth;
	protected int mLimitHeight;

	protected float mScaleX;
	protected float mScaleY;

	protected Group mRoot;
	protected boolean showIsOnline = true;
	/**
	 * Set in show and read in hide, so hide relies on a prior show.
	 */
	Date openDate;

	protected boolean isShowed = true;
	
	protected Object showingScreenLocker = new Object();

	public abstract void init();

	public abstract void free();

	@Override
	public boolean keyDown(int keycode) {
		boolean handled = false;
		switch (keycode) {
			case Input.Keys.BACK: {
				// When the subclass returns false, the back key closes the whole activity; either
				// way, the key counts as handled.
				if (!backKeyPressed()) finishActivity();
				handled = true;
			}
				break;
		}
		return handled;
	}

	public abstract boolean backKeyPressed();

	protected void finishActivity() {
		VoiceChangerGame.getInstance().getMainActivity().finish();
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		if (mRoot != null) {
			float stageX = x / mScaleX;
			// Screen y grows downward and stage y upward, so it is flipped after dividing by the
			// scale to get stage units.
			float stageY = mStageHeight - y / mScaleY;
			mLastTouchDownActor = mRoot.hit(stageX, stageY);
		}
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		return false;
	}

	@Override
	public boolean touchMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		mLastClickActor = null;
		if (mRoot != null && mLastTouchDownActor != null) {
			float stageX = x / mScaleX;
			float stageY = mStageHeight - y / mScaleY;
			// a click counts only when released over the actor that was touched down
			if (mLastTouchDownActor.equals(mRoot.hit(stageX, stageY))) {
				mLastClickActor = mLastTouchDownActor;
			}
		}
		return false;
	}

	@Override
	public void click(Actor actor, float x, float y) {
		if (actor != null) {
			clickSound();
		}
	}

	public void clickSound() {
		VoiceChangerGame.getInstance().playSound(SoundManager.CLICK);
	}

	@Override
	public void dispose() {
		if (mStage != null) {
			mStage.dispose();
			mStage = null;
		}
		// hide also calls free, so a subclass's free must cope with running again after hide.
		free();
	}

	@Override
	public void hide() {
		Date closeDate = new Date();
		// E.g. 2500 ms logs 2 seconds and 2500 milliseconds, since integer division drops the
		// remainder.
		long millis = closeDate.getTime() - openDate.getTime();
		long second = millis / 1000;

		Map<String, String> spentMap = new HashMap<String, String>();
		spentMap.put("time_in_seconds", String.valueOf(second));
		spentMap.put("time_in_miliseconds", String.valueOf(millis));
		FlurryAgent.logEvent(getSpentFlurryId(), spentMap);

		synchronized (showingScreenLocker) {
			isShowed = false;
			if (mRoot != null) mRoot.clear();
			if (mStage != null) {
				mStage.dispose();
				mStage = null;
			}
			free();
		}
	}

	protected abstract String getSpentFlurryId();
	
	@Override
	public void pause() {
	}

	@Override
	public void render(float delta) {
		// Clears every frame, even when no stage exists, such as after hide.
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		if (mStage != null) {
			mStage.act(delta);
			mStage.draw();
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void resume() {
	}
	
	public int getBannerHeight() {
		return VoiceChangerGame.getInstance().getMainActivity().getBannerHeight();
	}

	private InputMultiplexer mInputMultiplexer;

	@Override
	public void show() {
		openDate = new Date();
		init();
		// Only SIP builds warn about a missing connection, and the dialog does not stop the screen
		// from being built.
		if (showIsOnline && Build.buildType.equals(BuildTypes.SIP)) {
			if (!Helper.isOnline(VoiceChangerGame.getInstance().getMainActivity())) {
				VoiceChangerGame.getInstance().showDialog(
						VoiceChangerGame.getInstance().getMainActivity().getResources()
								.getString(R.string.no_internet),
						VoiceChangerGame.getInstance().getMainActivity().getResources()
								.getString(R.string.confirmation_code_dialog_yes),
						new DialogListener() {

							@Override
							public void run() {
							}
						}, null, null);
			}
		}
		synchronized (showingScreenLocker) {
			// Create a full-screen stage keeping the screen's aspect ratio
			calculateStageDimensions();

			mStage = new Stage(mStageWidth, mStageHeight, false);

			mInputMultiplexer = new InputMultiplexer();
			mInputMultiplexer.addProcessor(mStage);
			mInputMultiplexer.addProcessor(this);

			// The stage gets input first; this screen sees only events that the stage did not
			// handle.
			Gdx.input.setInputProcessor(mInputMultiplexer);
			// Catching the back key makes BACK reach keyDown instead of being handled by the
			// system.
			Gdx.input.setCatchBackKey(true);
			mLimitWidth = (int) mStageWidth;
			mLimitHeight = (int) mStageHeight;
			// Screen pixels per stage unit; e.g. 720x1280 gives a 450x800 stage and 1.6 for both.
			mScaleX = Gdx.graphics.getWidth() / mStageWidth;
			mScaleY = Gdx.graphics.getHeight() / mStageHeight;
			isShowed = true;
			mRoot = new Group();
			mRoot.x = 0;
			mRoot.y = 0;
			mRoot.width = mStageWidth;
			mRoot.height = mStageHeight;
			mStage.addActor(mRoot);
		}
		// Runs after the lock is released; in AbstractBaseScreen drawNavigatorPanel reads mBG from
		// drawBG, so this order matters.
		drawBG();
		drawNavigatorPanel();

		VoiceChangerGame.getInstance().getMainActivity()
				.setBannerVisibility(isBannerVisible());
		// Comes after drawNavigatorPanel because AbstractBaseScreen's margin reads the panel
		// height set by its layout.
		VoiceChangerGame.getInstance().getMainActivity().setBannerViewMargin(getTopBannerMargin());
	}

	public int getTopBannerMargin() {
		return 0;
	}

	protected void drawNavigatorPanel() {
		// do nothing
	}

	protected void drawBG() {
		// do nothing
	}

	public boolean isBannerVisible() {
		return true;
	}

	public void handleSMNotification(Message msg) {
		// do nothing
	}

	// Fits the stage into 480x800, keeping the screen's aspect ratio
	private void calculateStageDimensions() {
		float actualRatio = (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
		// Below 0.6, the screen is narrower than 480:800, so the height stays at 800 and the width
		// shrinks; otherwise the width is 480, e.g. 800x1280 (0.625) gives 480x768.
		if (actualRatio < 0.6f) {
			mStageWidth = (int) (800.0f * actualRatio);
			mStageHeight = 800.0f;
		} else {
			mStageWidth = 480.0f;
			mStageHeight = (int) (480.0f / actualRatio);
		}
	}

	public void onActivityDestroy() {
	};

	public void onActivityResume() {
	};

	public void onActivityPause() {
	};

	public void onActivityStart() {
	}

	public void onActivityStop() {
	}

	public void removeAndroidUi() {

	}

	public int getmLimitWidth() {
		return mLimitWidth;
	}

	public int getmLimitHeight() {
		return mLimitHeight;
	}

	public void bannerShown() {
		// do nothing
	}

	public void bannerHidden() {
		// do nothing
	}

	public void updateUIAccordingBanner() {
		// Picks the subclass hook from the activity's current banner state.
		if (VoiceChangerGame.getInstance().getMainActivity().isBannerShown()) {
			bannerShown();
		} else {
			bannerHidden();
		}
	};

}
