/*
 * Keeps image entries for Volley's ImageLoader in an in-memory LRU map keyed by URL, and evicts
 * the least recently used entries once their bitmap bytes pass 10 MB.
 */
package com.dratator.dratator.utils;

import android.util.LruCache;

import com.android.volley.toolbox.DrawableWrap;
import com.android.volley.toolbox.ImageLoader;

public class BitmapCache implements ImageLoader.ImageCache{
	private LruCache<String, DrawableWrap> mCache;

	public BitmapCache() {
		int cacheSize = 10 * 1024 * 1024;
		mCache = new LruCache<String, DrawableWrap>(cacheSize) {
			@Override
			protected int sizeOf(String key, DrawableWrap value) {
				// Counts bytes, e.g. a 100×100 ARGB_8888 bitmap has 400-byte rows, so it weighs
				// 40,000.
				return value.getBitmap().getRowBytes() * value.getBitmap().getHeight();
			}
		};
	}

	@Override
	public DrawableWrap getDrawableWrap(String url) {
		DrawableWrap wrap = mCache.get(url);
		return wrap;
	}

	@Override
	public void putDrawableWrap(String url, DrawableWrap wrap) {
		mCache.put(url, wrap);
	}
}
