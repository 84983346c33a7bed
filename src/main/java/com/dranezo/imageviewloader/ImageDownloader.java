package com.dranezo.imageviewloader;

import android.content.Context;
import android.widget.ImageView;

import com.branevia.imageview.loader.ImageLoader;

/**
 * 旧的下载器接口，交给 ImageLoader 做
 */
public class ImageDownloader {

	private final ImageLoader imageLoader;

	public ImageDownloader(Context context) {
		imageLoader = ImageLoader.getInstance(context);
	}

	public void download(String url, ImageView imageView, int defaultRes) {
		imageLoader.download(url, imageView, defaultRes);
	}

	public void download(String url, ImageView imageView) {
		imageLoader.download(url, imageView);
	}
}
