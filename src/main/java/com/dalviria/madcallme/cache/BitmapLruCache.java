package com.dalviria.madcallme.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Bitmaps by key, the least recently used dropped once their bytes pass the limit. */
public class BitmapLruCache extends LruCache<String, Bitmap> {

	public BitmapLruCache(int maxSizeBytes) {
		super(maxSizeBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getByteCount();
	}
}
