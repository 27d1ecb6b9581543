/*
 * Widget that turns single-pointer touches into listener events carrying the vertical offset from
 * the touch-down point. touchDown records the start y, and drag and release report y minus that
 * start. Release also passes the raw position. Touches from pointer indices above zero are
 * ignored.
 */
package com.dalviria.madcallme.screens.view;

import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class TongueView extends Widget {
	
	public interface IOnEventTongueListener {
		public void onTouchDown(float x, float y);
		public void onDrag(float y);
		public void onClick(float x, float y, float y_offset);
	}
	
	private IOnEventTongueListener mEventListener;
	
	private float touchY;

	@Override
	public boolean touchDown(float x, float y, int pointer) {
		//TODO multitouch check whish finger belongs to
		if (pointer > 0)
			return false;
		touchY = y;
		if (mEventListener != null) {
			mEventListener.onTouchDown(x, y);
		}
		// Returning true only when a listener exists makes the widget claim the touch, so later
		// drag and up events reach it.
		return mEventListener != null;
	}

	@Override
	public void touchUp(float x, float y, int pointer) {
		//TODO multitouch check whish finger belongs to
		if (pointer > 0)
			return;
		if (mEventListener != null)
			mEventListener.onClick(x, y, y - touchY);
	}

	@Override
	public void touchDragged(float x, float y, int pointer) {
		//TODO multitouch check whish finger belongs to
		if (pointer > 0)
			return;
		// The offset is relative to the y recorded in touchDown; for example, down at 100 and
		// dragged to 140 gives 40.
		mEventListener.onDrag(y - touchY);
	}

	public void setEventListener(IOnEventTongueListener listener) {
		mEventListener = listener;
	}
}
