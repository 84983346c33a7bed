/*
 * Supplies drawables for img tags. Each call returns a size×size placeholder at once. The
 * placeholder is filled immediately on an ImageLoader memory-cache hit; otherwise it is filled
 * after a download runs on the loader's executor. The downloaded bitmap is added to the memory
 * cache and handed to the main thread, which fills the placeholder and re-sets the TextView's text
 * so the new bounds get laid out.
 */
package os.xiehou360.im.mei.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageFileCache;
import com.branevia.imageview.loader.ImageGetFromHttp;
import com.branevia.imageview.loader.ImageLoader;

/**
 * Html.fromHtml 里的 <img>：按文字大小显示，图片从 ImageLoader 的缓存或网络取，取到后刷新 TextView
 */
public class URLImageParser implements Html.ImageGetter {

	private final TextView textView;
	private final Activity activity;
	private final int size;
	/**
	 * Bound to the main looper so the background download can hand its bitmap to UI code.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public URLImageParser(TextView textView, Activity activity, int size) {
		this.textView = textView;
		this.activity = activity;
		this.size = size;
	}

	@Override
	public Drawable getDrawable(final String source) {
		final UrlDrawable urlDrawable = new UrlDrawable();
		urlDrawable.setBounds(0, 0, size, size);
		final ImageLoader imageLoader = ImageLoader.getInstance(activity);
		Bitmap cached = imageLoader.getBitmapFromCash(source);
		if (cached != null) {
			urlDrawable.showBitmap(cached);
			return urlDrawable;
		}
		imageLoader.setService().submit(new Runnable() {
			@Override
			public void run() {
				ImageFileCache fileCache = imageLoader.setFileCache();
				final Bitmap bitmap = ImageGetFromHttp.downloadBitmap(source, fileCache);
				// If the download fails, the placeholder stays empty at size×size and draws
				// nothing.
				if (bitmap == null) {
					return;
				}
				imageLoader.setMemoryCache().addBitmapToCache(source, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						urlDrawable.showBitmap(bitmap);
						// Setting the same text again makes the TextView lay out and draw its
						// spans anew with the drawable's updated bounds.
						textView.setText(textView.getText());
					}
				});
			}
		});
		return urlDrawable;
	}

	/**
	 * A wrapper returned before the image exists. It draws nothing until an inner BitmapDrawable
	 * is set, and then draws that. Alpha and color filter are ignored.
	 */
	private class UrlDrawable extends Drawable {
		private Drawable drawable;

		void showBitmap(Bitmap bitmap) {
			// Height is fixed at size and width keeps the bitmap's aspect ratio. For example, a
			// 300×150 bitmap with size 40 gets width 40*300/150 = 80. A bitmap with zero height
			// falls back to a square.
			int width = bitmap.getHeight() == 0 ? size : size * bitmap.getWidth() / bitmap.getHeight();
			drawable = new BitmapDrawable(activity.getResources(), bitmap);
			drawable.setBounds(0, 0, width, size);
			// The wrapper's own bounds change too, since those are what the TextView measures the
			// span by.
			setBounds(0, 0, width, size);
		}

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
