/*
 * Downloads an image over HTTP, stores the raw bytes in the file cache, and decodes the bitmap
 * back from that file, so the cached file keeps the server's bytes unchanged.
 */
package com.branevia.imageview.loader;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从网络下载图片：原始字节先写进文件缓存（gif 也能原样取回），再从文件解码
 */
public class ImageGetFromHttp {

	private static final String LOG_TAG = "ImageGetFromHttp";

	public static Bitmap downloadBitmap(String url, ImageFileCache fileCache) {
		// Only addresses starting with "http" (which includes https) are fetched; anything else
		// returns null without using the network.
		if (url == null || !url.startsWith("http")) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(20000);
			connection.setInstanceFollowRedirects(true);
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				Log.w(LOG_TAG, "Error " + status + " while retrieving bitmap from " + url);
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				fileCache.saveStream(url, in);
			} finally {
				in.close();
			}
			// Decoding from the saved file instead of the stream leaves the file for later reads;
			// if decoding fails, null is returned but the file is kept.
			return fileCache.getImage(url);
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error while retrieving bitmap from " + url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
