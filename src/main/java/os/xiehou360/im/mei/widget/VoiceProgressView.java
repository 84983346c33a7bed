/*
 * Draws a translucent white pie slice covering progress_current out of progress_max, starting at
 * the top and sweeping clockwise. Each setProgress_current triggers a redraw; setProgress_max and
 * setView_width do not, so their values show at the next draw. The slice fills a square view_width
 * pixels wide from the top-left corner, 22 dp by default, with a default maximum of 60.
 */
package os.xiehou360.im.mei.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import os.xiehou360.im.mei.utils.Commtool;

public class VoiceProgressView extends View {

	private int progress_max;
	private int progress_current;
	private int view_width;

	public VoiceProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		view_width = Commtool.dip2px(context, 22.0F);
		progress_max = 60;
	}

	public VoiceProgressView(Context context) {
		super(context);
		view_width = Commtool.dip2px(context, 22.0F);
		progress_max = 60;
	}

	public int getProgress_current() {
		return progress_current;
	}

	public void setProgress_current(int progress_current) {
		this.progress_current = progress_current;
		invalidate();
	}

	public int getProgress_max() {
		return progress_max;
	}

	public void setProgress_max(int progress_max) {
		this.progress_max = progress_max;
	}

	public int getView_width() {
		return view_width;
	}

	public void setView_width(int view_width) {
		this.view_width = view_width;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setAlpha(75);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		RectF oval2 = new RectF(0, 0, view_width, view_width);
		float sweatAngle;
		if (progress_max > 0) {
			// Integer division happens before the float conversion: 7 of 60 gives 2520 / 60 = 42
			// degrees, and 61 of 60 gives 366, which is clamped below to 360. A maximum of 0 or
			// less gives an empty slice.
			sweatAngle = (progress_current * 360) / progress_max;
		} else {
			sweatAngle = 0;
		}
		if (sweatAngle > 360) {
			sweatAngle = 360;
		}
		// pie slice starting at 12 o'clock
		canvas.drawArc(oval2, 270, sweatAngle, true, p);
	}

}
