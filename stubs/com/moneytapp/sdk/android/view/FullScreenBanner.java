/*
 * Plain stand-in for the moneytapp ad SDK's full-screen banner: it never has an ad to show.
 */
package com.moneytapp.sdk.android.view;

import android.content.Context;

import com.moneytapp.sdk.android.IFullScreenBannerViewListener;
import com.moneytapp.sdk.android.datasource.responce.BaseResponse;

public class FullScreenBanner {
	private IFullScreenBannerViewListener listener;

	public FullScreenBanner(Context context) {
	}

	public void setPlaceId(String placeId) {
	}

	public void setFullScreenBannerViewListener(IFullScreenBannerViewListener listener) {
		this.listener = listener;
	}

	public void loadBanner() {
		if (listener != null) listener.onBannerLoadError(new BaseResponse());
	}

	public void showBanner() {
	}
}
