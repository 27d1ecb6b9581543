/*
 * Plain stand-in for the moneytapp ad SDK's banner: a labelled box of the banner's size that
 * "loads" at once (there is no ad server).
 */
package com.moneytapp.sdk.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.moneytapp.sdk.android.IBannerViewListener;

public class BannerView extends TextView {
	private IBannerViewListener listener;
	private BannerSize size = BannerSize.BANNER_SIZE_320x50;
	private boolean loaded;

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("AD");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(255, 214, 0));
	}

	public void setPlaceId(String placeId) {
	}

	public void setBannerSize(BannerSize size) {
		this.size = size;
		requestLayout();
	}

	public void setBannerViewListener(IBannerViewListener listener) {
		this.listener = listener;
		if (loaded && listener != null) post(listener::onBannerLoaded);
	}

	public void loadNewBanner() {
		loaded = true;
		if (listener != null) post(listener::onBannerLoaded);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		listener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.width, getResources().getDisplayMetrics());
		int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.height, getResources().getDisplayMetrics());
		setMeasuredDimension(w, h);
	}
}
