/*
 * Keeps one process-wide bitmap cache, created eagerly when the class loads, and forwards get,
 * put, remove and clear calls to it by string key.
 */
package com.dalviria.madcallme.cache;

import android.graphics.Bitmap;

public final class CacheManager {
	private static CacheManager instance = new CacheManager(); 
	private final BitmapLruCache bitmapCache;

	public static CacheManager getInstance() {
		return instance;
	}
	
	/**
	 * Singleton constructor 
	 */
	private CacheManager() {
		final long maxMemory = Runtime.getRuntime().maxMemory();
		// The limit is a quarter of the heap ceiling in bytes, e.g. 268435456 from maxMemory gives
		// 67108864.
		final int maxSize = (int) (maxMemory / 4);
		bitmapCache = new BitmapLruCache(maxSize);
	}
	
	public void clearBitmapCache() {
		bitmapCache.evictAll();
	}

	// Bitmap methods
	public Bitmap getBitmap(final String key) {
		return bitmapCache.get(key);
	}

	public void putBitmap(final String key, final Bitmap value) {
		bitmapCache.put(key, value);
	}

	public void removeBitmap(final String key) {
		bitmapCache.remove(key);
	}
}
