package os.xiehou360.im.mei.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import os.xiehou360.im.mei.activity.channel.GiftShowEnd;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 游轮礼物动画（giftType2 6）：礼物图标随海浪从左驶到右，上方写送礼人、收礼人和数量；
 * 播完隐藏自己并回调 GiftShowEnd.showEnd(6)，视图留在父布局里下次再用。
 */
public class ShipWaveAnimView extends View {

	private static final int GIFT_TYPE_SHIP = 6;
	private static final long DURATION = 6000;

	private Activity mActivity;
	private GiftShowEnd mImpl;
	private Bitmap mWave; // 海浪，initBitmap 画好
	private Bitmap mShip; // 礼物图标
	private String mText = "";
	private float mProgress;
	private ValueAnimator mAnimator;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ShipWaveAnimView(Activity activity) {
		super(activity);
		mActivity = activity;
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(Commtool.dip2px(activity, 16));
		mTextPaint.setShadowLayer(3, 1, 1, Color.BLACK);
		setVisibility(View.GONE);
	}

	public boolean isBitmapInit() {
		return mWave != null && !mWave.isRecycled();
	}

	/** 画一段两倍屏宽的海浪（两层正弦波），平移它就成了流动的浪 */
	public void initBitmap() {
		int width = Math.max(1, mActivity.getResources().getDisplayMetrics().widthPixels);
		int height = Commtool.dip2px(mActivity, 80);
		mWave = Bitmap.createBitmap(width * 2, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mWave);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int[] colors = { 0x884FC3F7, 0xCC0288D1 };
		for (int layer = 0; layer < 2; layer++) {
			Path path = new Path();
			float top = height * (0.25f + 0.2f * layer);
			float amplitude = height * 0.12f;
			path.moveTo(0, height);
			for (int x = 0; x <= width * 2; x += 4) {
				// 波长为屏宽的整数分之一，两倍宽的图平移一屏后首尾相接
				path.lineTo(x, top + amplitude * (float) Math.sin((x * 4 * Math.PI / width) + layer));
			}
			path.lineTo(width * 2, height);
			path.close();
			paint.setColor(colors[layer]);
			canvas.drawPath(path, paint);
		}
	}

	public void setImpl(Activity activity) {
		if (activity instanceof GiftShowEnd) {
			mImpl = (GiftShowEnd) activity;
		}
	}

	public void setGiftContent(FriendDinamicInfo info) {
		StringBuilder text = new StringBuilder();
		if (info.getFromName() != null && info.getFromName().length() > 0) {
			text.append(info.getFromName()).append(" 送给 ");
		}
		if (info.getToName() != null) {
			text.append(info.getToName());
		}
		if (info.getGiftName() != null) {
			text.append(" ").append(info.getGiftName());
		}
		text.append(" x").append(info.getGiftNum());
		mText = text.toString();
		mShip = null;
		if (info.getGiftIcon() != null && info.getGiftIcon().length() > 0) {
			Glide.with(mActivity).load(info.getGiftIcon()).asBitmap().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					mShip = resource;
					invalidate();
				}
			});
		}
		start();
	}

	private void start() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		setVisibility(View.VISIBLE);
		mProgress = 0;
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(DURATION);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (cancelled) {
					return;
				}
				setVisibility(View.GONE);
				if (mImpl != null) {
					mImpl.showEnd(GIFT_TYPE_SHIP);
				}
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		float seaTop = height * 0.6f;
		float shipX = -width * 0.3f + mProgress * width * 1.3f;
		float bob = (float) Math.sin(mProgress * 12 * Math.PI) * Commtool.dip2px(mActivity, 6);
		if (mShip != null && !mShip.isRecycled()) {
			int size = Commtool.dip2px(mActivity, 120);
			float shipTop = seaTop - size * 0.75f + bob;
			canvas.drawBitmap(mShip, null, new RectF(shipX, shipTop, shipX + size, shipTop + size), mPaint);
		}
		if (isBitmapInit()) {
			// 海浪反向流动，一个周期平移一屏宽
			float offset = -((mProgress * 3) % 1f) * mWave.getWidth() / 2f;
			canvas.drawBitmap(mWave, offset, seaTop, mPaint);
		}
		float textWidth = mTextPaint.measureText(mText);
		canvas.drawText(mText, (width - textWidth) / 2f, seaTop - Commtool.dip2px(mActivity, 150), mTextPaint);
	}
}
