package com.branevia.imageview.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * 图片文件缓存：每个地址一个文件（文件名是地址的 MD5），放在应用的缓存目录下
 */
public class ImageFileCache {

	private static final String CACHE_DIR = "imagecache";

	private final File dir;

	public ImageFileCache(Context context) {
		File base = context.getExternalCacheDir();
		if (base == null) {
			base = context.getCacheDir();
		}
		dir = new File(base, CACHE_DIR);
		if (!dir.exists()) {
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
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap != null) {
			file.setLastModified(System.currentTimeMillis());
		}
		return bitmap;
	}

	/** 下载下来的原始字节写进缓存 */
	public File saveStream(String url, InputStream in) throws IOException {
		File file = getFromFileCache(url);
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
			file.delete();
		}
	}

	private static String convertUrlToFileName(String url) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString() + ".cach";
		} catch (Exception e) {
			return String.valueOf(url.hashCode()) + ".cach";
		}
	}
}
