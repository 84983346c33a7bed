/*
 * Holds one decoded Movie and redraws it frame by frame from elapsed uptime. Data comes either
 * straight through setMovieResource, or through loadImage, which reads the loader's file cache or
 * downloads on a worker thread and posts the bytes back to the UI thread. The run flag is true
 * from the start of loading until it fails or a movie is set.
 */
package os.xiehou360.im.mei.gifview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.branevia.imageview.loader.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 播放GIF动图（聊天表情）：setMovieResource给出GIF数据后循环播放；
 * loadImage先找ImageLoader的文件缓存，没有再从setUrl给的地址下载。
 */
public class GifView extends View {

	private Movie movie;
	private long movieStart;
	private String url;
	private boolean run;

	public GifView(Context context) {
		super(context);
		// Software rendering is used because Movie.draw does not work on hardware-accelerated
		// canvases.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** 正在加载或播放 */
	public boolean isRun() {
		return run;
	}

	public void setMovieResource(InputStream inputStream) {
		// A null stream, or data that does not decode, leaves no movie, so onDraw draws nothing
		// and run becomes false.
		movie = inputStream != null ? Movie.decodeStream(inputStream) : null;
		// A zero start makes the next onDraw restart the animation at frame 0.
		movieStart = 0;
		run = movie != null;
		requestLayout();
		invalidate();
	}

	/** 在后台取url的GIF数据（先查文件缓存），取到后播放 */
	public void loadImage(final ImageLoader imageLoader) {
		// Keeps the url this load was started for, so a result that arrives after setUrl has
		// changed it is dropped.
		final String loadUrl = url;
		if (loadUrl == null) {
			return;
		}
		run = true;
		new Thread() {
			@Override
			public void run() {
				InputStream cached = imageLoader.getFileCashInputStream(loadUrl);
				// Reads the cached stream fully if there is one, otherwise downloads; either way,
				// null means failure.
				final byte[] data = cached != null ? readAll(cached) : fetch(loadUrl);
				post(new Runnable() {
					@Override
					public void run() {
						// Applies the result only if the view still shows the same url, for
						// example after a list row was reused.
						if (loadUrl.equals(url)) {
							if (data != null) {
								setMovieResource(new ByteArrayInputStream(data));
							} else {
								run = false;
							}
						}
					}
				});
			}
		}.start();
	}

	private static byte[] fetch(String address) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			try {
				// Any status other than 200 yields null without reading the body.
				return connection.getResponseCode() == 200 ? readAll(connection.getInputStream()) : null;
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] readAll(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie != null) {
			setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
					resolveSize(movie.height(), heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		// A zero duration falls back to 1000 ms. With 2500 ms elapsed and a 1000 ms movie, the
		// frame time is 500.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - movieStart) % duration));
		// Takes the smaller of the two ratios so the whole frame fits in the view; Math.max(1,
		// ...) guards against a zero-sized movie.
		float scale = Math.min((float) getWidth() / Math.max(1, movie.width()),
				(float) getHeight() / Math.max(1, movie.height()));
		canvas.save();
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		// Schedules the next frame only while visible, so a hidden view stops animating.
		if (getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
