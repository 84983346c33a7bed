package os.xiehou360.im.mei.util;

import android.content.Context;
import android.widget.ImageView;

import com.branevia.imageview.loader.ImageLoader;

/** Shows a picture from its address in an image view, through the app's image loader and its caches. */
public class CacheHelper {
	private final ImageLoader imageLoader;

	public CacheHelper(Context context) {
		imageLoader = ImageLoader.getInstance(context);
	}

	public void show(String url, ImageView view, int placeholder) {
		imageLoader.download(url, view, placeholder);
	}
}
