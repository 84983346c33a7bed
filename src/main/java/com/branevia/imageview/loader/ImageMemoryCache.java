/*
 * Holds decoded bitmaps in memory in two tiers: a size-limited LruCache of strong references, and
 * behind it up to 15 soft references to bitmaps the LRU has evicted. A hit in the soft tier moves
 * the bitmap back into the LRU.
 */
package com.branevia.imageview.loader;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片内存缓存：强引用的 LRU（占用内存的八分之一），挤出去的放进软引用
 */
public class ImageMemoryCache {

	private static final int SOFT_CACHE_SIZE = 15;

	private final LruCache<String, Bitmap> mLruCache;
	private final LinkedHashMap<String, SoftReference<Bitmap>> mSoftCache;

	public ImageMemoryCache() {
		// The budget is one eighth of the heap limit in bytes, so a 64 MB limit gives 8 MB; sizeOf
		// counts row bytes times height to match that unit.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value == null ? 1 : value.getRowBytes() * value.getHeight();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				// Only evicted entries are moved to soft references; a bitmap replaced by a put
				// under the same key is not.
				if (evicted && oldValue != null) {
					synchronized (mSoftCache) {
						mSoftCache.put(key, new SoftReference<Bitmap>(oldValue));
					}
				}
			}
		};
		// The true flag orders the map by access, and removeEldestEntry drops the least recently
		// used reference once a sixteenth one is added.
		mSoftCache = new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_SIZE, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
				return size() > SOFT_CACHE_SIZE;
			}
		};
	}

	/** 从缓存中获取图片，没有返回 null */
	public Bitmap getBitmapFromCache(String url) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = mLruCache.get(url);
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		synchronized (mSoftCache) {
			SoftReference<Bitmap> reference = mSoftCache.get(url);
			if (reference != null) {
				bitmap = reference.get();
				if (bitmap != null && !bitmap.isRecycled()) {
					// 挪回强引用缓存
					mSoftCache.remove(url);
					mLruCache.put(url, bitmap);
					return bitmap;
				}
				// A cleared or recycled reference is removed so later lookups skip it.
				mSoftCache.remove(url);
			}
		}
		return null;
	}

	/** 添加图片到缓存 */
	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			mLruCache.put(url, bitmap);
		}
	}

	public void clearCache() {
		// evictAll reports each entry as evicted, which moves it into mSoftCache, so the soft map
		// has to be cleared after this call.
		mLruCache.evictAll();
		synchronized (mSoftCache) {
			mSoftCache.clear();
		}
	}
}
