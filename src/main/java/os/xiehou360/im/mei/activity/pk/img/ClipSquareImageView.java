/*
 * ImageView used for cropping. It draws a centred frame with a configurable aspect ratio and dims
 * everything outside it. One-finger drags and pinch gestures move and scale the picture through a
 * single Matrix, and keepCovering corrects every change so the picture always fills the frame. The
 * layout is computed lazily on the first draw after the image or ratio changes, and clip renders
 * the part inside the frame into a new bitmap.
 */
package os.xiehou360.im.mei.activity.pk.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 裁剪图片：中间是裁剪框（默认正方形，setBorderWeight给出宽高比），框外变暗；
 * 单指拖动、双指缩放图片，图片始终盖满裁剪框。clip()/getClipBitmap()返回框内的图。
 */
public class ClipSquareImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

	/**
	 * The two weights give the frame's width-to-height ratio; 1 and 1 give a square.
	 */
	private int borderWidthWeight = 1;
	private int borderHeightWeight = 1;
	private Matrix matrix = new Matrix();
	private RectF frame = new RectF();
	private Paint maskPaint = new Paint();
	private Paint borderPaint = new Paint();
	private ScaleGestureDetector scaleDetector;
	private float lastX;
	private float lastY;
	/**
	 * False until the frame and the fitted matrix have been computed for the current view size,
	 * image, and ratio.
	 */
	private boolean initialized;

	public ClipSquareImageView(Context context) {
		this(context, null);
	}

	public ClipSquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A MATRIX scale type makes ImageView draw with the matrix set by this class instead of
		// its own fitting.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, this);
		maskPaint.setColor(0x99000000);
		borderPaint.setColor(0xffffffff);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
	}

	/** 裁剪框的宽高比为width:height */
	public void setBorderWeight(int width, int height) {
		borderWidthWeight = width;
		borderHeightWeight = height;
		// Marking the layout uninitialised makes the next draw recompute the frame and refit the
		// image, which discards the user's current pan and zoom.
		initialized = false;
		requestLayout();
		invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A new image must be fitted again, so the next draw recomputes the matrix.
		initialized = false;
		invalidate();
	}

	private void updateFrame() {
		int w = getWidth();
		int h = getHeight();
		// The frame takes 90% of the width, or of the height when the height is the limit. For a
		// 1000x1200 view at 3:4, the width of 900 would need a height of 1200, which exceeds 1080,
		// so the frame becomes 810x1080 at left 95, top 60.
		float frameWidth = w * 0.9f;
		float frameHeight = frameWidth * borderHeightWeight / borderWidthWeight;
		// Without this limit a tall ratio on a wide view would push the frame past the top and
		// bottom.
		if (frameHeight > h * 0.9f) {
			frameHeight = h * 0.9f;
			frameWidth = frameHeight * borderWidthWeight / borderHeightWeight;
		}
		frame.set((w - frameWidth) / 2, (h - frameHeight) / 2, (w + frameWidth) / 2, (h + frameHeight) / 2);
	}

	private void initMatrix() {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0) {
			return;
		}
		updateFrame();
		float dw = drawable.getIntrinsicWidth();
		float dh = drawable.getIntrinsicHeight();
		// The larger of the two ratios makes the image cover the frame. A 400x300 image in an
		// 810x1080 frame scales by max(2.025, 3.6) = 3.6, to 1440x1080.
		float scale = Math.max(frame.width() / dw, frame.height() / dh);
		matrix.reset();
		matrix.postScale(scale, scale);
		// Centres the scaled image on the frame; in the example the x offset is 500 - 720 = -220
		// and the y offset is 600 - 540 = 60.
		matrix.postTranslate(frame.centerX() - dw * scale / 2, frame.centerY() - dh * scale / 2);
		setImageMatrix(matrix);
		initialized = true;
	}

	/** 让图片盖满裁剪框，不留空白 */
	private void keepCovering() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		// If a pinch shrank the image below the frame, it is scaled back up around the frame
		// centre before the position is clamped.
		if (rect.width() < frame.width() || rect.height() < frame.height()) {
			float scale = Math.max(frame.width() / rect.width(), frame.height() / rect.height());
			matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
			rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			matrix.mapRect(rect);
		}
		float dx = 0;
		float dy = 0;
		// Once the image is at least as large as the frame, at most one of the two edges can be
		// inside it, so only one correction is needed per axis.
		if (rect.left > frame.left) {
			dx = frame.left - rect.left;
		} else if (rect.right < frame.right) {
			dx = frame.right - rect.right;
		}
		if (rect.top > frame.top) {
			dy = frame.top - rect.top;
		} else if (rect.bottom < frame.bottom) {
			dy = frame.bottom - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Initialisation happens here because the view has no size before layout; while the width
		// is still 0, initMatrix returns and is retried on the next draw.
		if (!initialized) {
			initMatrix();
		}
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		// Four rectangles darken the areas above, below, left of, and right of the frame without
		// covering the frame itself.
		canvas.drawRect(0, 0, w, frame.top, maskPaint);
		canvas.drawRect(0, frame.bottom, w, h, maskPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
		canvas.drawRect(frame.right, frame.top, w, frame.bottom, maskPaint);
		canvas.drawRect(frame, borderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector must see every event, including those of one-finger moves, to track
		// the pointer state.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning is skipped during a pinch so the image does not both scale and jump.
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				keepCovering();
			}
			// The last position is updated even when no pan happened, so the first one-finger move
			// after a pinch does not jump.
			lastX = event.getX();
			lastY = event.getY();
			break;
		// When a second finger lifts, the reference point is reset so that the next single-finger
		// move is measured from where the remaining finger actually is.
		case MotionEvent.ACTION_POINTER_UP:
			lastX = event.getX(0);
			lastY = event.getY(0);
			break;
		}
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
				detector.getFocusY());
		// Limits zooming out: any scale that would uncover the frame is undone immediately.
		keepCovering();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	/** 裁剪框内的图 */
	public Bitmap clip() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return null;
		}
		if (!initialized) {
			initMatrix();
		}
		// A frame of zero size, for example before layout, would make createBitmap throw, so each
		// side is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) frame.width()), Math.max(1, (int) frame.height()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Shifting by the frame's top-left corner and then applying the image matrix draws the
		// image so that its part inside the frame lands at (0,0) in the bitmap.
		canvas.translate(-frame.left, -frame.top);
		canvas.concat(matrix);
		Rect bounds = drawable.getBounds();
		// A drawable with empty bounds draws nothing, so its intrinsic size is used in that case.
		if (bounds.isEmpty()) {
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Alias for clip with the same result, including null when no image is set.
	 */
	public Bitmap getClipBitmap() {
		return clip();
	}
}
