/*
 * Shows one bitmap fitted and centered through the image matrix, and draws each HighlightView in
 * mHighlightViews over it. A touch-down that lands inside a box lets later moves drag that box by
 * screen deltas, which the box maps back to image coordinates. EditImage fills the list and sets
 * mSaving, which turns off both drawing and touch.
 */
package os.xiehou360.im.mei.image.filter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 裁图用的图片控件：图片居中缩放显示，上面画裁剪框，手指拖动裁剪框
 */
public class CropImageView extends ImageView {

	/**
	 * Public so EditImage can replace the boxes directly; that code puts at most one box in it at
	 * a time.
	 */
	public ArrayList<HighlightView> mHighlightViews = new ArrayList<HighlightView>();
	private EditImage mEditImage;
	private int mState;
	private Bitmap mBitmap;
	private HighlightView mMotionHighlightView;
	private float mLastX;
	private float mLastY;

	public CropImageView(Context context) {
		super(context);
		// MATRIX scale type is required, or the matrix set in fitCenter would be ignored.
		setScaleType(ScaleType.MATRIX);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setEditImage(EditImage editImage) {
		mEditImage = editImage;
	}

	public void setState(int state) {
		mState = state;
	}

	public int getState() {
		return mState;
	}

	/** 换图；reset 时按控件大小重新居中缩放 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean reset) {
		// With reset false, the old matrix stays, so the new bitmap is drawn at the previous
		// scale.
		mBitmap = bitmap;
		super.setImageBitmap(bitmap);
		if (reset) {
			fitCenter();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		super.setImageBitmap(bitmap);
		fitCenter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Refits when the view's size changes, for example at first layout, because earlier fits
		// were skipped at size 0.
		fitCenter();
	}

	private void fitCenter() {
		// Before layout the size is 0, and fitting is left to onSizeChanged.
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Matrix matrix = new Matrix();
		// CENTER keeps the aspect ratio: a 2000x1000 image in a 1000x1000 view scales by 0.5 and
		// is centered vertically.
		matrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mEditImage != null && mEditImage.mSaving) {
			return;
		}
		for (HighlightView highlightView : mHighlightViews) {
			highlightView.draw(canvas, getImageMatrix());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mEditImage != null && mEditImage.mSaving) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mMotionHighlightView = null;
			for (HighlightView highlightView : mHighlightViews) {
				// Hit-tests in screen coordinates; the first box that contains the point wins.
				if (highlightView.screenRect(getImageMatrix()).contains(event.getX(), event.getY())) {
					mMotionHighlightView = highlightView;
					break;
				}
			}
			mLastX = event.getX();
			mLastY = event.getY();
			// Returning false when no box was hit means this gesture's later events do not reach
			// this view.
			return mMotionHighlightView != null;
		case MotionEvent.ACTION_MOVE:
			if (mMotionHighlightView != null) {
				// Moves by the offset since the last event, not since touch-down, so the deltas
				// add up along the drag.
				mMotionHighlightView.moveBy(getImageMatrix(), event.getX() - mLastX, event.getY() - mLastY);
				mLastX = event.getX();
				mLastY = event.getY();
				invalidate();
			}
			return true;
		default:
			// Up, cancel and other actions end the drag.
			mMotionHighlightView = null;
			return true;
		}
	}
}
