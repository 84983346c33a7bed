/*
 * Draws a pill-shaped bar sized to the view: a grey track, a fill for current over max, and the
 * text current/max centred on top. reSetView stores both numbers and asks for a redraw.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 进度条：reSetView(目标值, 当前值)，条按当前值占目标值的比例填充，中间显示"当前/目标"。
 */
public class ProgressView extends View {

	private int max;
	private int current;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public ProgressView(Context context) {
		super(context);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void reSetView(int max, int current) {
		this.max = max;
		this.current = current;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float radius = h / 2f;
		rect.set(0, 0, w, h);
		paint.setColor(0xffe5e5e5);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// The ratio is clamped to 0..1, and a max of 0 or less draws no fill; the text still shows
		// the raw numbers.
		float ratio = max > 0 ? Math.min(1f, Math.max(0f, (float) current / max)) : 0f;
		if (ratio > 0) {
			// The fill is at least as wide as it is tall so its rounded ends stay whole: at 300 x
			// 20, 20 of 50 fills 120 px, while 1 of 100 would be 3 px and is widened to 20.
			rect.set(0, 0, Math.max(h, w * ratio), h);
			paint.setColor(0xffff7a9a);
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
		paint.setColor(0xff333333);
		paint.setTextSize(h * 0.6f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(current + "/" + max, w / 2f, h / 2f - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
