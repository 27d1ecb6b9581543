/*
 * Shows a centred progress view with a label under the control of an optional ProgressListener,
 * which supplies the mode, label, title and back action. In auto mode the view is shown in its
 * automatic state; in manual mode callers push values through updateProgress. init creates the
 * view and free releases it. When the activity starts again, the back action is queued, which
 * leaves this screen.
 */
package com.dalviria.madcallme.screens;

import android.content.Context;

import com.dalviria.madcallme.GLFonts;
import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.screens.view.LabelUpdateFont;
import com.dalviria.madcallme.screens.view.ProgressView;

public class ProgressScreen extends AbstractBaseScreen {

	/**
	 * Auto and manual modes; show picks one from the listener and updateProgress only acts in
	 * manual mode.
	 */
	public static final int MODE_AUTO = 0;
	public static final int MODE_MANUAL = MODE_AUTO + 1;
	/**
	 * Last percentage given to the view, always clamped to 0 through 100.
	 */
	private int mProgress;
	private ProgressView mProgressView;
	public ProgressListener mListener;
	private LabelUpdateFont mLabel;
	private int mMode = MODE_AUTO;

	public ProgressScreen(Context context) {
	}

	public void setListener(ProgressListener listener) {
		mListener = listener;
	}

	@Override
	public void init() {
		super.init();
		mProgressView = new ProgressView();
		mProgressView.init();
	}

	@Override
	public void free() {
		super.free();
		if (mProgressView != null) {
			mProgressView.free();
			mProgressView.clear();
		}
	}

	@Override
	public boolean backKeyPressed() {
		if (mListener != null) {
			mListener.onBackPressed();
		}
		return true;
	}

	@Override
	protected String getSpentFlurryId() {
		return "progress_screen_spent_time";
	}

	@Override
	public void show() {
		super.show();
		// Without a listener the mode keeps its last value, which is AUTO the first time.
		if (mListener != null) {
			mMode = mListener.getMode();
		}

		mProgressView.show(mMode == ProgressScreen.MODE_AUTO);
		// The view is centred in mLimitWidth and in the stage height, and the label's bottom edge
		// is set at the view's top edge.
		mProgressView.x = (mLimitWidth - mProgressView.width) / 2f;
		mProgressView.y = (mStageHeight - mProgressView.height) / 2f;
		mRoot.addActor(mProgressView);

		String label = "";
		if (mListener != null) {
			label = mListener.getLabel();
		}
		mLabel = new LabelUpdateFont(label, GLFonts.LABEL, mLimitWidth);
		mLabel.x = (mLimitWidth - mLabel.width) / 2f;
		mLabel.y = mProgressView.y + mProgressView.height;
		mRoot.addActor(mLabel);
	}

	@Override
	public void onActivityStart() {
		super.onActivityStart();
		// Returning to the activity runs the listener's back action through the game's queue.
		VoiceChangerGame.getInstance().addToQueue(new Runnable() {

			@Override
			public void run() {
				backKeyPressed();
			}
		});
	}

	@Override
	public String getNavigatorLabel() {
		return mListener != null ? mListener.getTitle() : null;
	}

	/**
	 * Ignored outside manual mode. The fraction is scaled and truncated, then clamped: 0.456 gives
	 * 45, 1.2 gives 100 and -0.1 gives 0.
	 */
	public void updateProgress(float progress) {
		if (mMode == ProgressScreen.MODE_MANUAL) {
			mProgress = (int) (progress * 100);
			if (mProgress < 0) {
				mProgress = 0;
			}

			if (mProgress > 100) {
				mProgress = 100;
			}

			if (mProgressView != null) {
				mProgressView.setProgress(mProgress);
			}
		}
	}

	/**
	 * Supplied by callers through setListener and read at show time, except onBackPressed, which
	 * runs on back presses.
	 */
	public interface ProgressListener {

		public void onBackPressed();

		public String getTitle();

		public int getMode();

		public String getLabel();

	}
}
