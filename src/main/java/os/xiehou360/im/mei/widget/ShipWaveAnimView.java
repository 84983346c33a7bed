/*
 * Starts hidden; initBitmap must run once before setGiftContent, which fills the picture and
 * caption, shows the view and moves the ship from just off the left edge to the right edge in five
 * seconds. When the animation ends the view hides itself and notifies the GiftShowEnd callback.
 */
package os.xiehou360.im.mei.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import os.xiehou360.im.mei.activity.channel.GiftShowEnd;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 频道里的大礼物"轮船"：礼物图和"谁送谁什么"从左边驶入、驶过屏幕，驶出后隐藏并回调 showEnd(6)，
 * 由频道接着放下一个大礼物。视图留着下次再用。
 */
public class ShipWaveAnimView extends FrameLayout {

	private static final int DURATION = 5000;

	private Activity activity;
	private LinearLayout ship_ll;
	private ImageView ship_img;
	private TextView ship_tv;
	/**
	 * Callers check this before initBitmap, which adds a new ship each time it runs.
	 */
	private boolean bitmapInit;
	private GiftShowEnd mImpl;

	public ShipWaveAnimView(Activity activity) {
		super(activity);
		this.activity = activity;
		setVisibility(GONE);
	}

	public boolean isBitmapInit() {
		return bitmapInit;
	}

	/** Builds the ship (gift picture over its caption); done once. */
	public void initBitmap() {
		ship_ll = new LinearLayout(activity);
		ship_ll.setOrientation(LinearLayout.VERTICAL);
		ship_ll.setGravity(Gravity.CENTER_HORIZONTAL);
		ship_img = new ImageView(activity);
		int size = Commtool.dip2px(activity, 120);
		ship_ll.addView(ship_img, new LinearLayout.LayoutParams(size, size));
		ship_tv = new TextView(activity);
		ship_tv.setTextColor(0xffffffff);
		ship_tv.setShadowLayer(2, 1, 1, 0xff000000);
		ship_ll.addView(ship_tv, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(ship_ll, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
		bitmapInit = true;
	}

	public void setImpl(GiftShowEnd impl) {
		this.mImpl = impl;
	}

	public void setGiftContent(FriendDinamicInfo info) {
		ImageLoader.getInstance(activity).displayImage(info.getGiftIcon(), ship_img);
		// Missing names become empty text, so the caption never shows "null".
		ship_tv.setText((info.getFromName() == null ? "" : info.getFromName()) + " 送给 "
				+ (info.getToName() == null ? "" : info.getToName()) + " "
				+ (info.getGiftName() == null ? "" : info.getGiftName()));
		setVisibility(VISIBLE);
		// Before the first layout the width is 0, so the screen width is used as the travel
		// distance.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		// Measuring with no limits gives the ship's natural width, so it starts just outside the
		// left edge: a 300px ship starts at -300 and ends at the view's width.
		ship_ll.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		ship_ll.setTranslationX(-ship_ll.getMeasuredWidth());
		ship_ll.animate().translationX(width).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				setVisibility(GONE);
				if (mImpl != null) {
					mImpl.showEnd(6);
				}
			}
		}).start();
	}
}
