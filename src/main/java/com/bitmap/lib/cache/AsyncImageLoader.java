/*
 * Hands out the one shared ImageLoader, so callers under this name use the same caches and
 * threads.
 */
package com.bitmap.lib.cache;

import android.content.Context;

import com.branevia.imageview.loader.ImageLoader;

/**
 * 图片的异步加载：即 branevia 的 ImageLoader（旧版发布页所用的名字）。
 */
public class AsyncImageLoader {

	public static ImageLoader getInstance(Context context) {
		return ImageLoader.getInstance(context);
	}
}
