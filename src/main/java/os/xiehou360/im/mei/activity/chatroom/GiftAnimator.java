/*
 * Shows a gift flying from the giver's seat to the receiver's seat, then the count. start shows
 * the icon, draws "x" plus the number into a bitmap and starts a 1.5 s move. onAnimationEnd shows
 * the count, then hides everything one second later. running is true from start until that hide,
 * so callers can use isRunning to avoid overlapping runs.
 */
package os.xiehou360.im.mei.activity.chatroom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.util.StringUtils;

/**
 * 麦上送礼的动画：礼物图标从送礼人的座位飞到收礼人的座位，停下时显示数量，然后收起
 */
public class GiftAnimator implements Animation.AnimationListener {

	private ChatRoomMainActivity activity;
	private RelativeLayout giftLayout;
	private ImageView giftImage;
	private RelativeLayout giftCountLayout;
	private ImageView giftCountImage;
	/**
	 * Set in start and cleared only in the delayed hide, never when the animation is cancelled.
	 */
	private boolean running;

	public GiftAnimator(ChatRoomMainActivity activity, RelativeLayout giftLayout, ImageView giftImage,
			RelativeLayout giftCountLayout, ImageView giftCountImage) {
		this.activity = activity;
		this.giftLayout = giftLayout;
		this.giftImage = giftImage;
		this.giftCountLayout = giftCountLayout;
		this.giftCountImage = giftCountImage;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * @param toX 收礼人座位中心的横坐标
	 * @param fromX 送礼人座位中心的横坐标
	 * @param centerX 屏幕中线
	 * @param height 动画区域高度
	 */
	public void start(int toX, int fromX, int centerX, int height, String icon, int num) {
		running = true;
		// The placeholder drawable shows until the icon finishes loading.
		ImageLoader.getInstance(activity).displayImage(icon, giftImage, os.xiehou360.im.mei.R.drawable.ic_gift_light);
		giftLayout.setVisibility(View.VISIBLE);
		giftImage.setVisibility(View.VISIBLE);
		// The count stays hidden while the icon flies and appears only when it lands.
		giftCountLayout.setVisibility(View.GONE);
		// 数量图：把 "x" 加个数画成图，停下时显示
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xffffd700);
		paint.setTextSize(StringUtils.dip2px(activity, 24.0f));
		String count = "x" + num;
		// The bitmap is exactly as wide as the measured text and as tall as ascent to descent,
		// rounded up. Drawing at y = -ascent puts the tops of the glyphs at the bitmap's top edge.
		Bitmap countImage = Bitmap.createBitmap((int) Math.ceil(paint.measureText(count)), (int) Math.ceil(paint.descent() - paint.ascent()), Bitmap.Config.ARGB_8888);
		new Canvas(countImage).drawText(count, 0, -paint.ascent(), paint);
		giftCountImage.setImageBitmap(countImage);
		// TranslateAnimation deltas are relative to the view's own place, so subtracting centerX
		// takes a view centred on the screen. For example with centerX 360, fromX 100 and toX 500,
		// x moves from -260 to 140, while y falls from height/2 to 0.
		TranslateAnimation animation = new TranslateAnimation(fromX - centerX, toX - centerX, height / 2, 0);
		animation.setDuration(1500);
		animation.setAnimationListener(this);
		giftImage.startAnimation(animation);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Shown when the flight ends; the delayed task below hides the layouts and clears running.
		giftCountLayout.setVisibility(View.VISIBLE);
		giftCountImage.setVisibility(View.VISIBLE);
		// Posted on giftLayout, so the hide runs on the UI thread one second later.
		giftLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				giftLayout.setVisibility(View.GONE);
				giftCountLayout.setVisibility(View.GONE);
				running = false;
			}
		}, 1000);
	}
}
