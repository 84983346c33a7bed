/*
 * Keeps downloaded or generated images as files in one directory, one file per address, named by
 * the address's hashCode. The constructor picks the directory once: external storage when it is
 * mounted and the folder exists or can be made, otherwise the app cache directory.
 * ImageGetFromHttp writes raw bytes through saveStream and then reads them back through getImage,
 * while saveBitmap stores bitmaps made in the app as PNG.
 */
package com.branevia.imageview.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片文件缓存：每个地址一个文件（文件名是地址的 hashCode），放在 SD 卡的 xiehou/image_cache 下，
 * 没有 SD 卡时放在应用的缓存目录下（设置页按这个目录算缓存大小、清缓存）
 */
public class ImageFileCache {

	private static final String CACHE_DIR = "image_cache";

	private final File dir;

	public ImageFileCache(Context context) {
		File sdDir = new File(Environment.getExternalStorageDirectory(), "xiehou" + File.separator + CACHE_DIR);
		// mkdirs is only tried when the card is mounted; if it fails, the app cache directory is
		// used instead.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && (sdDir.isDirectory() || sdDir.mkdirs())) {
			dir = sdDir;
		} else {
			dir = new File(context.getCacheDir(), CACHE_DIR);
			dir.mkdirs();
		}
	}

	/** 地址对应的缓存文件（可能还不存在） */
	public File getFromFileCache(String url) {
		return new File(dir, convertUrlToFileName(url));
	}

	/** 从缓存文件读图片，没有返回 null */
	public Bitmap getImage(String url) {
		if (url == null) {
			return null;
		}
		File file = getFromFileCache(url);
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = decodeFile(file, null);
		if (bitmap != null) {
			// Each successful read updates the file's modification time, recording its last use.
			file.setLastModified(System.currentTimeMillis());
		}
		return bitmap;
	}

	/** 下载下来的原始字节写进缓存 */
	public File saveStream(String url, InputStream in) throws IOException {
		File file = getFromFileCache(url);
		// Bytes go to a .tmp sibling that is renamed only after the full copy, so the final name
		// never holds a half-written file.
		File temp = new File(dir, file.getName() + ".tmp");
		OutputStream out = new FileOutputStream(temp);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
		}
		if (!temp.renameTo(file)) {
			temp.delete();
			throw new IOException("cannot write " + file);
		}
		return file;
	}

	/** 图片存进缓存（PNG） */
	public void saveBitmap(Bitmap bitmap, String url) {
		if (bitmap == null || url == null) {
			return;
		}
		File file = getFromFileCache(url);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failed write deletes the file so no partial image stays under the address's name.
			file.delete();
		}
	}

	/** 解码本地图片文件，读不出返回 null */
	public static Bitmap decodeFile(File file, BitmapFactory.Options opts) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				return BitmapFactory.decodeStream(in, null, opts);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static String convertUrlToFileName(String url) {
		// The name is the decimal hashCode, so it may start with a minus sign.
		return String.valueOf(url.hashCode());
	}

	public File getDir() {
		return dir;
	}
}
