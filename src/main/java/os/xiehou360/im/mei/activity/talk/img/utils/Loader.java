/*
 * Loads images into ImageViews. Local files are decoded at a reduced size on a two-thread pool and
 * kept in an LRU memory cache keyed by path and size. They are then set on the main thread only if
 * the view's tag still names that request. Addresses starting with http or https go straight to
 * ImageLoader. The tag lets a recycled view ignore results for an image it no longer shows.
 */
package os.xiehou360.im.mei.activity.talk.img.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.branevia.imageview.loader.ImageLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 选图与发帖界面的本地图片加载：在后台按尺寸缩小解码本地图片，放进内存缓存，再在主线程显示到 ImageView
 * （以 tag 记下路径，复用的 ImageView 只显示最后要的那张）；网络地址交给 ImageLoader。
 */
public class Loader {

	/**
	 * Target edge in pixels for full images; thumbnails use the smaller size below, and each size
	 * is cached under its own key.
	 */
	private static final int IMAGE_SIZE = 480;
	private static final int THUMBNAIL_SIZE = 160;
	private static Loader instance;

	private final LruCache<String, Bitmap> cache;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ExecutorService executor = Executors.newFixedThreadPool(2);

	private Loader() {
		// The cache budget, in KB, is one eighth of the heap limit; for example, a 64 MB heap
		// gives 8192 KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Size is counted in KB to match the budget; integer division makes a bitmap under
				// 1 KB count as zero.
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
	}

	public static synchronized Loader getInstance() {
		if (instance == null) {
			instance = new Loader();
		}
		return instance;
	}

	public void loadImage(String path, ImageView imageView) {
		load(path, imageView, IMAGE_SIZE);
	}

	public void loadImageThumbnail(String path, ImageView imageView) {
		load(path, imageView, THUMBNAIL_SIZE);
	}

	/** 清空缓存，停下未完成的解码 */
	public synchronized void release() {
		// Interrupts pending and running decodes, then builds a fresh pool so later loads still
		// run.
		executor.shutdownNow();
		executor = Executors.newFixedThreadPool(2);
		cache.evictAll();
	}

	private synchronized void load(final String path, final ImageView imageView, final int size) {
		if (path == null || imageView == null) {
			return;
		}
		// Setting the tag to the bare URL also stops a still-pending local decode from drawing
		// into this view, since that decode's key ends in a size suffix.
		if (path.startsWith("http://") || path.startsWith("https://")) {
			imageView.setTag(path);
			ImageLoader.getInstance(imageView.getContext()).loadWidthoutResource(path, imageView);
			return;
		}
		final String key = path + "#" + size;
		imageView.setTag(key);
		Bitmap cached = cache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Clears the previous picture so a reused view shows nothing while its new image decodes.
		imageView.setImageBitmap(null);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path, size);
				if (bitmap == null) {
					return;
				}
				cache.put(key, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Draws only if the view still wants this key, because a recycled row may
						// have been given another path meanwhile.
						if (key.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** 以 2 的幂缩小，使长宽都不小于 size 的前提下尽量小 */
	static Bitmap decode(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A failed bounds read leaves the dimensions non-positive, so unreadable files return null
		// and nothing is cached.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample while both halved dimensions stay at least size. For example,
		// 4000x3000 with size 480 stops at 4, giving about 1000x750.
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
