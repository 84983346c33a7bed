package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.IOException;

/**
 * Replacement for android-gif-drawable's GifDrawable (pl.droidsonroids.gif; the published library
 * needs its own native code). Decodes the GIF with android.graphics.Movie and plays it in a loop,
 * scaled to the drawable's bounds, running from when it is made; where Movie cannot decode it (e.g.
 * on the JVM under Robolectric), it shows the GIF's first frame, decoded by BitmapFactory.
 */
public class GifDrawable extends Drawable implements Animatable {

	private final Movie movie;
	private final Bitmap frame;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private long startTime;
	private boolean running = true;
	private int stoppedAt;

	/** Throws IOException when the bytes are no decodable GIF. */
	public GifDrawable(byte[] bytes) throws IOException {
		if (bytes == null) {
			throw new NullPointerException("bytes");
		}
		Movie m = Movie.decodeByteArray(bytes, 0, bytes.length);
		if (m != null && m.width() > 0 && m.height() > 0) {
			movie = m;
			frame = null;
		} else {
			movie = null;
			frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (frame == null) {
				throw new IOException("not a decodable GIF");
			}
		}
		startTime = SystemClock.uptimeMillis();
	}

	@Override
	public void draw(Canvas canvas) {
		if (movie == null) {
			canvas.drawBitmap(frame, null, getBounds(), paint);
			return;
		}
		int duration = movie.duration();
		movie.setTime(running ? currentTime() : stoppedAt);
		Rect b = getBounds();
		int save = canvas.save();
		canvas.translate(b.left, b.top);
		if (b.width() > 0 && b.height() > 0) {
			canvas.scale((float) b.width() / movie.width(), (float) b.height() / movie.height());
		}
		movie.draw(canvas, 0, 0, paint);
		canvas.restoreToCount(save);
		if (running && duration > 0 && isVisible()) {
			invalidateSelf();
		}
	}

	private int currentTime() {
		if (movie == null) {
			return 0;
		}
		int duration = movie.duration();
		return duration > 0 ? (int) ((SystemClock.uptimeMillis() - startTime) % duration) : 0;
	}

	@Override
	public int getIntrinsicWidth() {
		return movie != null ? movie.width() : frame.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return movie != null ? movie.height() : frame.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void start() {
		if (!running) {
			running = true;
			startTime = SystemClock.uptimeMillis() - stoppedAt;
			invalidateSelf();
		}
	}

	@Override
	public void stop() {
		if (running) {
			stoppedAt = currentTime();
		}
		running = false;
	}

	@Override
	public boolean isRunning() {
		return running;
	}
}
