package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Replacement for PhotoView (uk.co.senab.photoview) in the variant the code uses, which has a
 * tap callback (clickLinsen). An ImageView that zooms: pinch scales between 1x and 3x, a double
 * tap switches between 1x and 2x, a drag moves a zoomed image; a single tap calls the clickLinsen.
 * The zoom is applied to the view itself (scale and translation), inside its parent's clip.
 */
public class PhotoView extends ImageView {

	/** Called when the photo is tapped once. */
	public interface clickLinsen {
		void click();
	}

	private static final float MAX_SCALE = 3f;

	private clickLinsen listener;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (listener != null) {
					listener.click();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(getScaleX() > 1f ? 1f : 2f);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (getScaleX() <= 1f) {
					return false;
				}
				float maxX = getWidth() * (getScaleX() - 1f) / 2f;
				float maxY = getHeight() * (getScaleY() - 1f) / 2f;
				setTranslationX(clamp(getTranslationX() - dx, maxX));
				setTranslationY(clamp(getTranslationY() - dy, maxY));
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(getScaleX() * detector.getScaleFactor());
				return true;
			}
		});
	}

	public void setClickLinsen(clickLinsen listener) {
		this.listener = listener;
	}

	private void zoomTo(float scale) {
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		setScaleX(scale);
		setScaleY(scale);
		if (scale == 1f) {
			setTranslationX(0f);
			setTranslationY(0f);
		}
	}

	private static float clamp(float value, float max) {
		return Math.max(-max, Math.min(max, value));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// lets a long-click listener see the press as well
		super.onTouchEvent(event);
		return true;
	}
}
