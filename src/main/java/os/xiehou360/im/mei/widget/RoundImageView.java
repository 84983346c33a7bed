/*
 * Clips drawing to a rounded rectangle inside the padding before the ImageView draws, then
 * restores the canvas so the clip does not reach later drawing.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角ImageView：图片的四角裁成圆角。
 */
public class RoundImageView extends ImageView {

	private Path clipPath = new Path();
	private RectF rect = new RectF();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void buildClipPath(Path path, RectF bounds) {
		// The radius is 6dp, so 12px at density 2; a subclass can override this method to build
		// another shape.
		float radius = 6 * getResources().getDisplayMetrics().density;
		path.addRoundRect(bounds, radius, radius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		// The path is rebuilt on each draw because size or padding may have changed; reset clears
		// the previous rectangle first.
		clipPath.reset();
		buildClipPath(clipPath, rect);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
