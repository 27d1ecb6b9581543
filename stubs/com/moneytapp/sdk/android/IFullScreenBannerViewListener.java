/*
 * Plain stand-in for the moneytapp ad SDK.
 */
package com.moneytapp.sdk.android;

import com.moneytapp.sdk.android.datasource.responce.BaseResponse;

public interface IFullScreenBannerViewListener {
	void onBannerClose();

	void onBannerLoaded();

	void onBannerLoadError(BaseResponse response);

	void onBannerClick();
}
