/*
 * Loads images into an ImageView from memory, then the file cache, then the network, on a pool of
 * five threads, and shows the result on the main thread. A process-wide instance from getInstance
 * owns the pool, both caches and the main-thread Handler. Each load tags the view with its cache
 * key before starting, and a posted result is shown only if the tag still matches, so a recycled
 * list view drops stale results. Round images are cached under the address plus "#round".
 */
package com.branevia.imageview.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.dranezo.imageviewloader.R;

/**
 * 图片加载：内存缓存 → 文件缓存 → 网络（HttpURLConnection），在后台线程取，回主线程显示。
 * 每个 ImageView 记着它最后要显示的地址，列表里复用的 View 不会显示旧图。
 */
public class ImageLoader {

	private static ImageLoader instance;

	private final ExecutorService executorService;
	private final ImageMemoryCache memoryCache;
	private final ImageFileCache fileCache;
	private final Handler handler;

	private ImageLoader(Context context) {
		executorService = Executors.newFixedThreadPool(5);
		memoryCache = new ImageMemoryCache();
		// The application context is used when there is one, so the shared instance does not hold
		// on to an Activity.
		fileCache = new ImageFileCache(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Synchronized so two first callers on different threads create only one instance; the context
	 * of the first call is the one kept.
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	/** 共用的线程池 */
	public ExecutorService setService() {
		return executorService;
	}

	public ImageMemoryCache setMemoryCache() {
		return memoryCache;
	}

	public ImageFileCache setFileCache() {
		return fileCache;
	}

	// ---------------------------------------------------------------- 显示

	/** 先显示默认图，取到后换上 */
	public void download(String url, ImageView imageView, int defaultRes) {
		load(url, imageView, defaultRes, false);
	}

	public void download(String url, ImageView imageView) {
		load(url, imageView, 0, false);
	}

	/** 不放默认图，取到前保留原来的内容 */
	public void loadWidthoutResource(String url, ImageView imageView) {
		load(url, imageView, 0, false);
	}

	public void displayImage(String url, ImageView imageView, int defaultRes) {
		load(url, imageView, defaultRes, false);
	}

	public void displayImage(String url, ImageView imageView) {
		load(url, imageView, 0, false);
	}

	public void display(String url, ImageView imageView, int defaultRes) {
		load(url, imageView, defaultRes, false);
	}

	public void loadImage(String url, ImageView imageView, int defaultRes) {
		load(url, imageView, defaultRes, false);
	}

	/** 圆形显示 */
	public void downloadRoundImage(String url, ImageView imageView, int defaultRes) {
		load(url, imageView, defaultRes, true);
	}

	public void displayHeadImage(String url, ImageView imageView) {
		load(url, imageView, 0, true);
	}

	private void load(final String url, final ImageView imageView, int defaultRes, final boolean round) {
		if (imageView == null) {
			return;
		}
		// Round and square versions of one address are separate memory entries: "a.png#round"
		// holds the cropped circle and "a.png" the plain image.
		final String key = round ? url + "#round" : url;
		// The tag is set before any early return, so an empty address also cancels a load still
		// pending for this view.
		imageView.setTag(R.string.tag_conner, key);
		if (url == null || url.length() == 0) {
			if (defaultRes != 0) {
				imageView.setImageResource(defaultRes);
			}
			return;
		}
		// Only the memory cache is checked on the calling thread; file and network reads wait for
		// the pool.
		Bitmap cached = memoryCache.getBitmapFromCache(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (defaultRes != 0) {
			imageView.setImageResource(defaultRes);
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = getBitmap(url);
				// getBitmap has already cached the square image under url; the round copy goes
				// under key so the next load of this view finds it at once.
				if (bitmap != null && round) {
					bitmap = toRoundBitmap(bitmap);
					memoryCache.addBitmapToCache(key, bitmap);
				}
				final Bitmap result = bitmap;
				// A failed load leaves the default or previous picture in place.
				if (result == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// If the view was reused for another address in the meantime, its tag
						// differs and this result is dropped.
						if (key.equals(imageView.getTag(R.string.tag_conner))) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/** 内存、文件、网络依次取，取到的放进内存缓存（在后台线程调用） */
	private Bitmap getBitmap(String url) {
		Bitmap bitmap = getBitmapFromCash(url);
		if (bitmap == null) {
			// The network is used only after both caches miss; downloadBitmap also writes the
			// file, so later lookups find it on disk.
			bitmap = ImageGetFromHttp.downloadBitmap(url, fileCache);
			if (bitmap != null) {
				memoryCache.addBitmapToCache(url, bitmap);
			}
		}
		return bitmap;
	}

	// ---------------------------------------------------------------- 缓存

	/** 只从内存和文件缓存取，不走网络 */
	public Bitmap getBitmapFromCash(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		Bitmap bitmap = memoryCache.getBitmapFromCache(url);
		if (bitmap == null) {
			bitmap = fileCache.getImage(url);
			if (bitmap != null) {
				memoryCache.addBitmapToCache(url, bitmap);
			}
		}
		return bitmap;
	}

	/** 模糊图（键是头像地址加后缀） */
	public Bitmap getBitmapFromCashMohu(String key) {
		return getBitmapFromCash(key);
	}

	/** 生成的图存进缓存 */
	public void savaBitmap(Bitmap bitmap, String key) {
		if (bitmap == null || key == null) {
			return;
		}
		// The bitmap is stored in both caches, so it survives eviction from memory; ImageFileCache
		// writes it as PNG.
		memoryCache.addBitmapToCache(key, bitmap);
		fileCache.saveBitmap(bitmap, key);
	}

	/** 缓存文件的输入流（gif 用），没有返回 null */
	public InputStream getFileCashInputStream(String url) {
		if (url == null) {
			return null;
		}
		// Returns the raw file that ImageGetFromHttp saved, such as a gif's bytes, not a
		// re-encoded bitmap; the caller must close the stream.
		File file = fileCache.getFromFileCache(url);
		if (!file.exists()) {
			return null;
		}
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	private static Bitmap toRoundBitmap(Bitmap bitmap) {
		// Crops the centred square of the shorter side: a 200x300 image gives size 200, left 0 and
		// top 50.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the bitmap's pixels only where the circle was drawn, so the corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}
}
