package com.dranezo.imageviewloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.branevia.imageview.loader.ImageFileCache;
import com.branevia.imageview.loader.ImageGetFromHttp;
import com.branevia.imageview.loader.ImageLoader;

/**
 * 看大图用：下载时显示加载中的布局，取到图（或失败）后藏起来。缓存与 ImageLoader 共用。
 */
public class ImageDownloader_gallery {

	private final ImageLoader imageLoader;
	private final ImageFileCache fileCache;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageDownloader_gallery(Context context) {
		imageLoader = ImageLoader.getInstance(context);
		fileCache = imageLoader.setFileCache();
	}

	public void download(final String url, final ImageView imageView, final View loading) {
		if (loading != null) {
			loading.setVisibility(View.VISIBLE);
		}
		imageView.setTag(R.string.tag_conner, url);
		imageLoader.setService().submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = imageLoader.getBitmapFromCash(url);
				if (bitmap == null) {
					bitmap = ImageGetFromHttp.downloadBitmap(url, fileCache);
					if (bitmap != null) {
						imageLoader.setMemoryCache().addBitmapToCache(url, bitmap);
					}
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (loading != null) {
							loading.setVisibility(View.GONE);
						}
						if (result != null && url != null && url.equals(imageView.getTag(R.string.tag_conner))) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}
}
