/*
 * Sizes a chat picture to fit within max_width: each time a bitmap or resource is set, computeSize
 * fills final_width and final_height, onMeasure reports exactly that box, and onDraw clips to
 * rounded corners. The limit and the location flag are read only when an image is set, so set them
 * before the image.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 聊天里的图片：按图片比例缩放，宽高都不超过max_width（位置图按固定的宽高比），
 * 缩放后的大小由getFinal_width/getFinal_height给出，四角裁成圆角。
 */
public class MaskImage extends ImageView {

	private int max_width;
	private boolean location;
	private int final_width;
	private int final_height;
	private Path clipPath = new Path();
	private RectF rect = new RectF();

	public MaskImage(Context context) {
		super(context);
		init(context);
	}

	public MaskImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		max_width = (int) (120 * context.getResources().getDisplayMetrics().density);
		setScaleType(ScaleType.FIT_XY);
	}

	public void setMax_width(int max_width) {
		this.max_width = max_width;
	}

	/** 位置图：宽为max_width，高为宽的五分之三 */
	public void setLocation(boolean location) {
		this.location = location;
	}

	public int getFinal_width() {
		return final_width;
	}

	public int getFinal_height() {
		return final_height;
	}

	/**
	 * Location mode ignores the image and uses a 5:3 box, e.g. 240 x 144 for a limit of 240; an
	 * unknown image size gives a square.
	 */
	private void computeSize(int width, int height) {
		if (location) {
			final_width = max_width;
			final_height = max_width * 3 / 5;
		} else if (width <= 0 || height <= 0) {
			final_width = max_width;
			final_height = max_width;
		} else {
			// Shrinks the longer side to max_width and never enlarges: with a limit of 240, an 800
			// x 600 bitmap becomes 240 x 180 while a 100 x 50 one stays as is. The floor of 1
			// keeps a very thin image, such as 2000 x 5, from rounding to 0 px.
			float scale = Math.min(1f, (float) max_width / Math.max(width, height));
			final_width = Math.max(1, (int) (width * scale));
			final_height = Math.max(1, (int) (height * scale));
		}
		requestLayout();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// A null bitmap keeps the previous size.
		if (bm != null) {
			computeSize(bm.getWidth(), bm.getHeight());
		}
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageResource(int resId) {
		// The resource is loaded first because its size is read from the resulting drawable.
		super.setImageResource(resId);
		Drawable drawable = getDrawable();
		if (drawable != null) {
			computeSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
	}

	/** 位置消息的占位图 */
	public void setImageResourseLocation(Context context, int resId) {
		setImageBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Until an image has been sized, the view measures like a plain ImageView.
		if (final_width > 0 && final_height > 0) {
			setMeasuredDimension(final_width, final_height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = 8 * getResources().getDisplayMetrics().density;
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
