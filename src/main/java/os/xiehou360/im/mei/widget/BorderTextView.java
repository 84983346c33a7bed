/*
 * A TextView that draws its text as usual, then strokes a rectangle around its edges in the
 * current text color, which is read again on every draw.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带边框的TextView：边框颜色与文字颜色相同。
 */
public class BorderTextView extends TextView {

	private Paint paint = new Paint();

	public BorderTextView(Context context) {
		super(context);
	}

	public BorderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(getCurrentTextColor());
		// A 2 px stroke is centered on its path, so insetting it by 1 px keeps the whole line
		// inside the view.
		canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
	}
}
