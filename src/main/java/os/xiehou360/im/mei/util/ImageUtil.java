/*
 * Lazily creates one shared instance, bound to the application context, that forwards image
 * display requests to ImageLoader.
 */
package os.xiehou360.im.mei.util;

import android.content.Context;
import android.widget.ImageView;

import com.branevia.imageview.loader.ImageLoader;

/**
 * 显示网络图片（家族相册翻页用）：交给 ImageLoader 的单例。
 */
public class ImageUtil {

	private static ImageUtil instance;
	private final ImageLoader imageLoader;

	private ImageUtil(Context context) {
		imageLoader = ImageLoader.getInstance(context);
	}

	public static synchronized ImageUtil getInstance(Context context) {
		if (instance == null) {
			// The application context is stored, so the singleton does not keep the first caller's
			// Activity alive.
			instance = new ImageUtil(context.getApplicationContext());
		}
		return instance;
	}

	public void displayImage(String url, ImageView imageView, int defaultRes) {
		imageLoader.displayImage(url, imageView, defaultRes);
	}
}
