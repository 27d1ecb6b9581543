/*
 * Plain stand-in for the moneytapp ad SDK.
 */
package com.moneytapp.sdk.android.view;

public enum BannerSize {
	BANNER_SIZE_320x50(320, 50);

	public final int width, height;

	BannerSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
