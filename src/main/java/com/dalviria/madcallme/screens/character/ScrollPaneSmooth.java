package com.dalviria.madcallme.screens.character;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;

/**
 * A FlickScrollPane that can glide to a scroll position and tells its listener when it gets
 * there. While disabled, subclasses leave touches alone.
 */
public class ScrollPaneSmooth extends FlickScrollPane {

	public interface Listener {
		void onSmoothScrollComplete();

		void onFlinged();
	}

	private static final float SMOOTH_SCROLL_TIME = 0.3f;

	boolean disabled;

	private Listener mListener;
	private boolean mSmoothScrolling;
	private float mFromX, mFromY, mToX, mToY, mTime;

	public ScrollPaneSmooth(Actor widget) {
		super(widget);
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public void disable(boolean disable) {
		disabled = disable;
	}

	public void smoothScrollTo(float x, float y) {
		mFromX = getScrollX();
		mFromY = getScrollY();
		mToX = x;
		mToY = y;
		mTime = 0;
		mSmoothScrolling = true;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer) {
		mSmoothScrolling = false;
		return super.touchDown(x, y, pointer);
	}

	@Override
	public void touchUp(float x, float y, int pointer) {
		boolean panned = isPanning();
		super.touchUp(x, y, pointer);
		if (panned && isFlinging() && mListener != null) {
			mListener.onFlinged();
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (mSmoothScrolling) {
			mTime += delta;
			float alpha = Math.min(1, mTime / SMOOTH_SCROLL_TIME);
			// Eases out: fast at first, slowing down at the end.
			float eased = 1 - (1 - alpha) * (1 - alpha);
			setScrollX(mFromX + (mToX - mFromX) * eased);
			setScrollY(mFromY + (mToY - mFromY) * eased);
			if (alpha >= 1) {
				mSmoothScrolling = false;
				if (mListener != null) {
					mListener.onSmoothScrollComplete();
				}
			}
		}
	}
}
