/*
 * Draws one sticker bitmap inset by a 20-pixel margin and asks to be measured 40 pixels larger
 * than the bitmap in each direction. A press near the bitmap's top-right corner while the
 * controller shows calls the delete listener. Any other press calls the touch listener. Moves add
 * to offsetX and offsetY and redraw. The controller frame shows from the start until
 * setShowDrawController turns it off.
 */
package os.xiehou360.im.mei.activity.lovelove.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 贴在图片上的一张贴纸：可拖动；显示控制框时画出边框和右上角的删除角，点删除角交给 DeleteListener。
 */
public class StickerView extends View {

	/** 按下贴纸（选中它） */
	public interface OnCustomTouchActionListener {
		void onTouchDown(StickerView view);
	}

	/** 点了删除角 */
	public interface DeleteListener {
		void onDelete(StickerView view);
	}

	/**
	 * Size of the delete corner in pixels; half of it is both the margin around the bitmap and the
	 * radius of the corner circle.
	 */
	private static final int CORNER = 40;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap waterMark;
	/**
	 * Only stored and returned; nothing in this view reads it.
	 */
	private int position;
	private boolean showDrawController = true;
	private float offsetX, offsetY, lastX, lastY;
	private OnCustomTouchActionListener touchListener;
	private DeleteListener deleteListener;

	public StickerView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(3);
	}

	public void setWaterMark(Bitmap waterMark) {
		this.waterMark = waterMark;
		requestLayout();
		invalidate();
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setShowDrawController(boolean show) {
		showDrawController = show;
		invalidate();
	}

	public boolean isDrawControllerShown() {
		return showDrawController;
	}

	public void setOnCustomTouchActionListener(OnCustomTouchActionListener listener) {
		touchListener = listener;
	}

	public void setDeleteListener(DeleteListener listener) {
		deleteListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// e.g. a 100 by 60 bitmap asks for 140 by 100; resolveSize can still shrink that under an
		// AT_MOST or EXACTLY spec.
		int w = waterMark == null ? 0 : waterMark.getWidth() + CORNER;
		int h = waterMark == null ? 0 : waterMark.getHeight() + CORNER;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (waterMark == null) {
			return;
		}
		// CORNER / 2 is integer 20, so the bitmap starts 20 pixels in, plus any drag offset.
		float left = CORNER / 2 + offsetX, top = CORNER / 2 + offsetY;
		canvas.drawBitmap(waterMark, left, top, null);
		if (showDrawController) {
			canvas.drawRect(left, top, left + waterMark.getWidth(), top + waterMark.getHeight(), paint);
			// The circle is centred on the bitmap's top-right corner, with radius 20.
			canvas.drawCircle(left + waterMark.getWidth(), top, CORNER / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			// The hit test is a square reaching 40 pixels either side of the circle's centre,
			// wider than the drawn circle; e.g. with no offset and a 100-wide bitmap, the centre
			// is (120, 20), so a press at (125, 30) deletes.
			if (showDrawController && waterMark != null && deleteListener != null
					&& Math.abs(lastX - (CORNER / 2 + offsetX + waterMark.getWidth())) < CORNER
					&& Math.abs(lastY - (CORNER / 2 + offsetY)) < CORNER) {
				deleteListener.onDelete(this);
				return true;
			}
			if (touchListener != null) {
				touchListener.onTouchDown(this);
			}
			// Returning true claims the gesture, so the following ACTION_MOVE events reach this
			// view.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Each move adds the finger's travel since the last event, and lastX and lastY then
			// move on to the current point.
			offsetX += event.getX() - lastX;
			offsetY += event.getY() - lastY;
			lastX = event.getX();
			lastY = event.getY();
			invalidate();
			return true;
		}
		// Other actions, such as ACTION_UP, are consumed without any change.
		return true;
	}
}
