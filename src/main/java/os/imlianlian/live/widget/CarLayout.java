/*
 * Each call builds its own row of car image and banner text, adds it here, slides it leftward
 * across the full width and removes it at the end; calls made while one row is moving add further
 * rows, all placed at the layout's top-left, so they overlap.
 */
package os.imlianlian.live.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.utils.Commtool;

/**
 * 进入直播间的座驾动画：按等级的座驾（帧动画）和"Lv.等级 名字 进入直播间"横幅从右边驶过屏幕，
 * 驶出后移除。有子视图时表示正在播放。
 */
public class CarLayout extends RelativeLayout {

	/**
	 * Milliseconds for one crossing, whatever the distance.
	 */
	private static final int DURATION = 4000;

	public CarLayout(Context context) {
		super(context);
	}

	public CarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startCarAnim(int level, String name, int carAnim, int background) {
		final LinearLayout car_ll = new LinearLayout(getContext());
		car_ll.setGravity(Gravity.CENTER_VERTICAL);
		ImageView car_img = new ImageView(getContext());
		car_img.setImageResource(carAnim);
		int size = Commtool.dip2px(getContext(), 80);
		car_ll.addView(car_img, new LinearLayout.LayoutParams(size, size));
		TextView name_tv = new TextView(getContext());
		name_tv.setText("Lv." + level + " " + (name == null ? "" : name) + " 进入直播间");
		name_tv.setTextColor(0xffffffff);
		name_tv.setBackgroundResource(background);
		car_ll.addView(name_tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(car_ll, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		Drawable drawable = car_img.getDrawable();
		// A frame animation only plays once started, so an AnimationDrawable resource is started
		// here; any other drawable stays still.
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).start();
		}
		// Before the layout has been measured its width is 0, so the screen width is used instead.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		// Measured without limits to learn the row's natural width for the end position; for
		// example width 1080 and a 600-pixel row travel from 1080 to -600, 1680 pixels in 4000 ms.
		car_ll.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		car_ll.setTranslationX(width);
		car_ll.animate().translationX(-car_ll.getMeasuredWidth()).setDuration(DURATION)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						removeView(car_ll);
					}
				}).start();
	}
}
