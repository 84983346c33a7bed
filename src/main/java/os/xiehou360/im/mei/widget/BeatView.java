/*
 * Draws a small looping beat indicator: three vertical bars whose tops bounce between the top and
 * bottom of a 15dp band, one pixel per frame. onDraw draws the bars, advances them and calls
 * invalidate to request the next frame, so the animation drives itself while draw is true.
 * setDraw(false) ends the loop, and any later draw shows the starting pose.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class BeatView extends View {
	private float mHeight;
	private float mStrokeWidth;
	private float mPadding;
	private Paint mPaint;
	private float lineOneStartY,lineSecondStartY,lineThirdStartY;
	private float lineOneEndY, lineSecondEndY, lineThirdEndY;
	private float startX1, startX2, startX3;
	private boolean onePlus, secondPlus, thirdPlus;
	private boolean draw = true;
	private DisplayMetrics displayMetrics;

	public BeatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		displayMetrics = context.getResources().getDisplayMetrics();
		init();
	}

	public BeatView(Context context) {
		super(context);
		displayMetrics = context.getResources().getDisplayMetrics();
		init();
	}

	/**
	 * Sizes are dp values scaled by screen density. The 3.25dp stroke sets the bar thickness, and
	 * the 5dp padding sets the spacing of the bars from the left edge and from each other.
	 */
	private void init() {
		mHeight = dp2px(15);
		mStrokeWidth = dp2px(3.25f);
		mPadding = dp2px(5);
		mPaint = new Paint();
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setColor(Color.parseColor("#D8D8D8"));
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		resetParams();
	}

	/**
	 * Staggered starts keep the bars out of phase: the tops sit at two thirds, one third and zero
	 * of the height (20, 10 and 0 when mHeight is 30 px). All bottoms are at mHeight, and every
	 * top first moves down.
	 */
	private void resetParams() {
		lineOneStartY = mHeight / 1.5f;
		lineOneEndY = mHeight;

		lineSecondStartY = mHeight / 3f;
		lineSecondEndY = mHeight;

		lineThirdStartY = 0;
		lineThirdEndY = mHeight;

		startX1 = mPadding;
		startX2 = 2 * mPadding;
		startX3 = 3 * mPadding;

		onePlus = true;
		secondPlus = true;
		thirdPlus = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// When stopped, every draw starts from the initial pose. The steps below still run, but no
		// further frame is requested.
		if (!draw) {
			resetParams();
		}
		canvas.drawLine(startX1, lineOneStartY, startX1, lineOneEndY, mPaint);
		canvas.drawLine(startX2, lineSecondStartY, startX2, lineSecondEndY, mPaint);
		canvas.drawLine(startX3, lineThirdStartY, startX3, lineThirdEndY, mPaint);

		if (onePlus) {
			lineOneStartY += 1f;
		} else {
			lineOneStartY -= 1f;
		}

		if (secondPlus) {
			lineSecondStartY += 1f;
		} else {
			lineSecondStartY -= 1f;
		}

		if (thirdPlus) {
			lineThirdStartY += 1f;
		} else {
			lineThirdStartY -= 1f;
		}

		// Direction flips only after a step, so a top can reach or pass a band edge by under a
		// pixel before turning. With mHeight 30, the first top goes 20, 21 … 30 and then heads
		// back up.
		if (lineOneStartY >= mHeight) {
			onePlus = false;
		} else if (lineOneStartY <= 0) {
			onePlus = true;
		}

		if (lineSecondStartY >= mHeight) {
			secondPlus = false;
		} else if (lineSecondStartY <= 0) {
			secondPlus = true;
		}

		if (lineThirdStartY >= mHeight) {
			thirdPlus = false;
		} else if (lineThirdStartY <= 0) {
			thirdPlus = true;
		}

		// Requesting a redraw from inside onDraw keeps frames coming for as long as draw stays
		// true.
		if (draw) {
			invalidate();
		}
	}

	/**
	 * 动画控制
	 * 
	 * @param draw
	 */
	public void setDraw(boolean draw) {
		this.draw = draw;
		// Restarting needs this explicit invalidate, because the loop stopped requesting frames
		// when draw was false.
		if (draw) {
			invalidate();
		}
	}

	/**
	 * DP单位转为PX
	 * 
	 * @param dp
	 * @return
	 */
	private float dp2px(float dp) {
		return displayMetrics.density * dp;
	}
}
