/*
 * A RoundImageView whose clip path is a circle in place of the parent's shape.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 圆形ImageView（头像）：图片裁成内切圆。
 */
public class CircleImageView extends RoundImageView {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void buildClipPath(Path path, RectF bounds) {
		// The radius is half the shorter side, centered in the bounds. For example, 120×80 bounds
		// give a circle of radius 40 in the middle, so 20 px are trimmed from each side of the
		// wider dimension.
		path.addCircle(bounds.centerX(), bounds.centerY(),
				Math.min(bounds.width(), bounds.height()) / 2, Path.Direction.CW);
	}
}
