package os.xiehou360.im.mei.image;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import os.xiehou360.im.mei.widget.LoadingImageView;
import uk.co.senab.photoview.PhotoView;

/**
 * Loads a full-size photo into a zoomable PhotoView, showing the loading view until the picture
 * (or its failure) arrives; a thumbnail url, when given, is shown first.
 */
public class PhotoLoader {

	private static PhotoLoader instance;
	private Context context;

	private PhotoLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PhotoLoader getInstance(Context context) {
		if (instance == null)
			instance = new PhotoLoader(context);
		return instance;
	}

	/** thumbUrl may be null or empty; showLoading shows the loading view while the photo loads. */
	public void loadImage(String url, PhotoView photoView, final LoadingImageView loadingView, String thumbUrl,
			boolean showLoading) {
		if (loadingView != null)
			loadingView.setVisibility(showLoading ? View.VISIBLE : View.GONE);
		com.bumptech.glide.DrawableRequestBuilder<String> request = Glide.with(context).load(url)
				.diskCacheStrategy(DiskCacheStrategy.ALL);
		if (thumbUrl != null && thumbUrl.length() > 0 && thumbUrl.startsWith("http"))
			request = request.thumbnail(Glide.with(context).load(thumbUrl));
		request.listener(new RequestListener<String, GlideDrawable>() {
			@Override
			public boolean onException(Exception e, String model, Target<GlideDrawable> target,
					boolean isFirstResource) {
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
				return false;
			}

			@Override
			public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
					boolean isFromMemoryCache, boolean isFirstResource) {
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
				return false;
			}
		}).into(photoView);
	}

	/** Same as loadImage; the fourth argument is the cache key or thumbnail url of the caller. */
	public void load(String url, PhotoView photoView, LoadingImageView loadingView, String key, boolean showLoading) {
		loadImage(url, photoView, loadingView, key, showLoading);
	}
}
