/*
 * Draws a circular progress indicator as two arcs starting at the top (-90 degrees): a translucent
 * sub-progress arc under an opaque main-progress arc, each sweeping its value's share of 360
 * degrees. CircleAttribute holds the oval and both paints and is refitted to the view size in
 * onSizeChanged; styled attributes set the max, stroke width, color and inset. CartoomEngine
 * animates the main progress one unit per timer tick, posting each step through a Handler that
 * calls setMainProgress, which clamps to 0..max and invalidates.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import os.xiehou360.im.mei.R;

public class CircleProgress extends View {
	private static boolean DEFAULT_FILL_MODE = true;

	private int DEFAULT_MAX_VALUE = 100;
	private int DEFAULT_PAINT_WIDTH = 2;
	private int DEFAULT_PAINT_COLOR = 0xFFFFCC00;
	private int DEFAULT_INSIDE_VALUE = 2;
	public static final int MSG_PROCESS_ANIM = 1;

	AttributeSet attrs;
	Context context;

	public CircleAttribute getCircleAttribute() {
		return mCircleAttribute;
	}

	public CartoomEngine getCartoomEngine() {
		return mCartoomEngine;
	}

	/**
	 * Geometry and paints read by onDraw; setPaintColor derives the sub paint's color from the
	 * main one.
	 */
	public class CircleAttribute {
		public RectF mRoundOval;
		public boolean mBRoundPaintsFill;
		public int mSidePaintInterval;
		public int mPaintWidth;
		public int mPaintColor;
		public int mIndicatorType;
		public int mDrawPos;
		public int mSweepEnd;
		public Paint mMainPaints;
		public Paint mSubPaint;

		public CircleAttribute() {
			mRoundOval = new RectF();
			mBRoundPaintsFill = DEFAULT_FILL_MODE;
			mSidePaintInterval = DEFAULT_INSIDE_VALUE;
			// mPaintWidth stays 0 because setPaintWidth only changes the paints' stroke, so
			// autoFix insets by the interval or padding alone.
			mPaintWidth = 0;
			mPaintColor = DEFAULT_PAINT_COLOR;
			// Arcs start at 12 o'clock and can sweep a full circle.
			mDrawPos = -90;
			mSweepEnd = 360;
			mMainPaints = new Paint();
			mMainPaints.setAntiAlias(true);
			mMainPaints.setStyle(Paint.Style.FILL);
			mMainPaints.setStrokeWidth(mPaintWidth);
			mMainPaints.setColor(mPaintColor);

			mSubPaint = new Paint();
			mSubPaint.setAntiAlias(true);
			mSubPaint.setStyle(Paint.Style.FILL);
			mSubPaint.setStrokeWidth(mPaintWidth);
			mSubPaint.setColor(mPaintColor);
		}

		public void setPaintWidth(int iWidth) {
			mMainPaints.setStrokeWidth(iWidth);
			mSubPaint.setStrokeWidth(iWidth);
		}

		public void setPaintColor(int mColor) {
			mMainPaints.setColor(mColor);
			// Keeps the RGB and replaces alpha with 0x66, so the default 0xFFFFCC00 becomes
			// 0x66FFCC00 for the sub arc, about 40% opaque.
			int color = mColor & 0xffffff;
			color |= 0x66000000;
			mSubPaint.setColor(color);
		}

		public void setFill(boolean mFill) {
			mBRoundPaintsFill = mFill;

			if (mFill) {
				mMainPaints.setStyle(Paint.Style.FILL);
				mSubPaint.setStyle(Paint.Style.FILL);
			} else {
				mMainPaints.setStyle(Paint.Style.STROKE);
				mSubPaint.setStyle(Paint.Style.STROKE);
			}
		}

		/**
		 * With a nonzero interval, the oval is inset by that amount on each side, so 100x100 with
		 * interval 2 gives (2,2,98,98). With interval 0, the view's padding is used instead.
		 */
		public void autoFix(int w, int h) {
			if (mSidePaintInterval != 0)
				mRoundOval.set(mPaintWidth / 2 + mSidePaintInterval,
						mPaintWidth / 2 + mSidePaintInterval, w - mPaintWidth
								/ 2 - mSidePaintInterval, h - mPaintWidth / 2
								- mSidePaintInterval);
			else {
				int sl = getPaddingLeft();
				int sr = getPaddingRight();
				int st = getPaddingTop();
				int sb = getPaddingBottom();

				mRoundOval.set(mPaintWidth / 2 + sl, mPaintWidth / 2 + st, w
						- sr - mPaintWidth / 2, h - sb - mPaintWidth / 2);
			}
		}
	}

	private Drawable mBackgroundPicture;
	private int mMainProgress;
	private int mSubProgress;
	private int mMaxProgress;
	private CircleAttribute mCircleAttribute;
	private CartoomEngine mCartoomEngine;

	public int getmMaxProgress() {
		return mMaxProgress;
	}

	public void setmMaxProgress(int mMaxProgress) {
		this.mMaxProgress = mMaxProgress;
	}

	public class CartoomEngine {
		public boolean mBCartoom;
		public Timer mTimer;
		public AnimTimerTask mTimerTask;

		public CartoomEngine() {
			mBCartoom = false;
			mTimer = null;
		}

		/**
		 * Called at the start of every animation and when the target is reached; both the task and
		 * the timer are nulled, so the next start builds a new Timer.
		 */
		public synchronized void stopAnimation() {
			if (mBCartoom) {
				mBCartoom = false;
				if (mTimerTask != null) {
					mTimerTask.cancel();
					mTimerTask = null;
				}
			}
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}

		public synchronized void startAnimCurrToTarget(float targetPos,
				long duration) {
			// targetPos is a fraction of max: 0.5 with max 100 animates from the current value to
			// 50.
			int targetProgress = (int) (mMaxProgress * targetPos);
			startAnimation(mMainProgress, targetProgress, duration);
		}

		public synchronized void startAnimPercent(float fromPos, float toPos,
				long duration) {
			int fromProgress = (int) (mMaxProgress * fromPos);
			int toProgress = (int) (mMaxProgress * toPos);
			startAnimation(fromProgress, toProgress, duration);
		}

		private synchronized void startAnimation(int fromProgress,
				int toProgress, long duration) {
			stopAnimation();
			// A non-positive duration starts nothing.
			if (duration <= 0 || mBCartoom)
				return;
			mBCartoom = true;
			// There is one step per progress unit, so 0 to 50 over 1000 ms gives a 20 ms period.
			// Equal endpoints schedule nothing, and a duration smaller than the step count gives
			// period 0, so no timer is scheduled.
			int steps = Math.abs(fromProgress - toProgress);
			if (steps > 0) {
				long period = duration / steps;
				mTimerTask = new AnimTimerTask(fromProgress, toProgress);
				if (period > 0) {
					mTimer = new Timer();
					mTimer.schedule(mTimerTask, 0, period);
				}
			}
		}

		private class AnimTimerTask extends TimerTask {
			private int fromProgress;
			private int toProgress;
			/**
			 * Timer ticks run on the timer's thread, so each tick posts here; this Handler belongs
			 * to the thread that built the task, and it does the step and the redraw.
			 */
			private Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (mBCartoom) {
						if (fromProgress > toProgress) {
							fromProgress--;
						} else {
							fromProgress++;
						}
						setMainProgress(fromProgress);
						if (fromProgress == toProgress) {
							stopAnimation();
							mMainProgress = fromProgress;
						}
					}
				}
			};

			public AnimTimerTask(int _fromPos, int _toPos) {
				fromProgress = _fromPos;
				toProgress = _toPos;
			}

			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attrs = attrs;
		this.context = context;

		mCircleAttribute = new CircleAttribute();
		mCartoomEngine = new CartoomEngine();
		mMainProgress = 0;
		mSubProgress = 0;

		// 获取具体属性
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CircleProgressBar);
		// Styled attributes are read by index (0 max, 2 width, 3 color, 4 inset); fill is forced
		// off, so arcs start as outlines.
		mMaxProgress = a.getInteger(0, DEFAULT_MAX_VALUE);
		boolean bFill = false;
		int paintWidth = a.getInt(2, DEFAULT_PAINT_WIDTH);

		mCircleAttribute.setFill(bFill);
		mCircleAttribute.setPaintWidth(paintWidth);
		mCircleAttribute.setPaintColor(a.getColor(3, DEFAULT_PAINT_COLOR));
		mCircleAttribute.mSidePaintInterval = a.getInt(4,
				DEFAULT_INSIDE_VALUE);
		a.recycle();
	}

	public void setMyColor(int color) {
		mCircleAttribute.setPaintColor(color);
	}

	/**
	 * Sets the inset to the same value as the stroke width and overwrites this instance's
	 * defaults.
	 */
	public void setPaintWidth(int width) {
		DEFAULT_PAINT_WIDTH = width;
		DEFAULT_INSIDE_VALUE = width;
		mCircleAttribute.setPaintWidth(DEFAULT_PAINT_WIDTH);
		mCircleAttribute.mSidePaintInterval = DEFAULT_INSIDE_VALUE;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// With a background drawable, its minimum size becomes the desired size, and resolveSize
		// then fits that to the parent's constraints.
		mBackgroundPicture = this.getBackground();
		if (mBackgroundPicture != null) {
			width = mBackgroundPicture.getMinimumWidth();
			height = mBackgroundPicture.getMinimumHeight();
		}

		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mCircleAttribute.autoFix(w, h);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Draw the sub progress, then the main progress.
		super.onDraw(canvas);
		float subRate = (float) mSubProgress / mMaxProgress;
		// 计算弧度
		float subSweep = mCircleAttribute.mSweepEnd * subRate;

		canvas.drawArc(mCircleAttribute.mRoundOval, mCircleAttribute.mDrawPos,
				subSweep, mCircleAttribute.mBRoundPaintsFill,
				mCircleAttribute.mSubPaint);

		// Each arc sweeps its share of max: main 25 with max 100 sweeps 90 degrees.
		float rate = (float) mMainProgress / mMaxProgress;
		// 计算弧度
		float sweep = mCircleAttribute.mSweepEnd * rate;
		canvas.drawArc(mCircleAttribute.mRoundOval, mCircleAttribute.mDrawPos,
				sweep, mCircleAttribute.mBRoundPaintsFill,
				mCircleAttribute.mMainPaints);
	}

	/**
	 * The fraction of max is truncated: 0.333 with max 100 gives 33.
	 */
	public synchronized void setProgress(float targetPos) {
		setMainProgress((int) (mMaxProgress * targetPos));
	}

	public synchronized void setMainProgress(int progress) {
		// Clamped to 0..max, so out-of-range values draw an empty or a full circle.
		mMainProgress = progress;
		if (mMainProgress < 0)
			mMainProgress = 0;
		if (mMainProgress > mMaxProgress)
			mMainProgress = mMaxProgress;
		invalidate();
	}
}
