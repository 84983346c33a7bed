/*
 * A crop box kept in image pixels. The view's image matrix maps it to the screen for hit-testing
 * and drawing. Drags come in as screen deltas, go through the inverse matrix, and are then clamped
 * inside the image bounds. getCropRect gives integer image coordinates for cutting.
 */
package os.xiehou360.im.mei.image.filter.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * 裁剪框：图片坐标里的一个矩形，画在 CropImageView 上（框外压暗），可拖动
 */
public class HighlightView {

	/** 图片坐标里的裁剪区域 */
	final RectF mCropRect;
	/**
	 * The image bounds that moveBy keeps the box inside.
	 */
	private final RectF mImageRect;
	private final Paint mOutlinePaint = new Paint();
	private final Paint mShadePaint = new Paint();

	public HighlightView(RectF imageRect, RectF cropRect) {
		// Both rectangles are copied, so the caller's RectF objects stay separate from the box's
		// state.
		mImageRect = new RectF(imageRect);
		mCropRect = new RectF(cropRect);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setStrokeWidth(3f);
		mOutlinePaint.setColor(0xFFFF8A00);
		mOutlinePaint.setAntiAlias(true);
		mShadePaint.setColor(Color.argb(125, 50, 50, 50));
	}

	/** 屏幕上的框 */
	RectF screenRect(Matrix matrix) {
		RectF r = new RectF(mCropRect);
		matrix.mapRect(r);
		return r;
	}

	/** 按屏幕上的位移挪框，不出图片 */
	void moveBy(Matrix matrix, float dx, float dy) {
		Matrix inverse = new Matrix();
		// A matrix that cannot be inverted (for example with zero scale) leaves the box where it
		// is.
		if (!matrix.invert(inverse)) {
			return;
		}
		float[] d = { dx, dy };
		// mapVectors leaves out translation, so only scale turns the screen delta into image
		// pixels.
		inverse.mapVectors(d);
		mCropRect.offset(d[0], d[1]);
		// Pushes the box back if it passed the left or top edge: left at -20 with the image at 0
		// moves it by +20.
		mCropRect.offset(Math.max(0, mImageRect.left - mCropRect.left), Math.max(0, mImageRect.top - mCropRect.top));
		// Then pulls it back from the right or bottom edge; if the box is larger than the image,
		// this second step wins.
		mCropRect.offset(Math.min(0, mImageRect.right - mCropRect.right), Math.min(0, mImageRect.bottom - mCropRect.bottom));
	}

	public Rect getCropRect() {
		// The float edges are truncated toward zero.
		return new Rect((int) mCropRect.left, (int) mCropRect.top, (int) mCropRect.right, (int) mCropRect.bottom);
	}

	void draw(Canvas canvas, Matrix matrix) {
		RectF r = screenRect(matrix);
		canvas.save();
		Path path = new Path();
		path.addRect(r, Path.Direction.CW);
		// Clips out the box so the shade darkens only the area outside it.
		canvas.clipPath(path, Region.Op.DIFFERENCE);
		canvas.drawPaint(mShadePaint);
		canvas.restore();
		canvas.drawRect(r, mOutlinePaint);
	}
}
