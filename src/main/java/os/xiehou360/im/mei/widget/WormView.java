/*
 * Scatters animated worm images over a strip 120 dp tall, with half placed in the left half of the
 * width and half in the right. setScreenWidth and setWormClick must be called before adding worms,
 * because the margins and the click listener are read when each image is created. addWorm rebuilds
 * the whole set, addOneWorm appends one worm on the left, and clearWormView removes them all.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

public class WormView extends RelativeLayout {

	public Context context;

	/**
	 * Holds the number requested, not the number shown: addWorm stores it before clamping to 20,
	 * and addOneWorm counts up from it.
	 */
	public int count;
	public int height;
	public View.OnClickListener wormClick;
	public int screenWidth;

	public View.OnClickListener getWormClick() {
		return wormClick;
	}

	public void setWormClick(View.OnClickListener wormClick) {
		this.wormClick = wormClick;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public WormView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		height = Commtool.dip2px(context, 120);
	}

	public void addWorm(int count) {
		removeAllViews();
		this.count = count;
		// at most 20 worms are shown, half on each side
		if (count > 20) {
			count = 20;
		}
		// With 5, the left side gets indices 0 and 1 and the right side gets 2, 3 and 4; odd
		// counts put the extra worm on the right.
		for (int i = 0; i < count / 2; i++) {
			addWormView(i, true);
		}

		for (int i = count / 2; i < count; i++) {
			addWormView(i, false);
		}
	}

	public void addWormView(int i, boolean left) {
		ImageView imageView = new ImageView(context);
		LayoutParams parms = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		parms.leftMargin = getRandomWidth(left);
		parms.topMargin = getRandomTop();
		// Even and odd indices alternate between the two worm drawables.
		imageView.setBackgroundResource(i % 2 == 0 ? R.drawable.chongzi
				: R.drawable.chongzi1);
		imageView.setLayoutParams(parms);
		imageView.setOnClickListener(wormClick);
		startAnimation(imageView);
		addView(imageView);
	}

	private int getRandomTop() {
		// With a height of 300 px, a draw of 280 exceeds 250 and moves up to 230, keeping the
		// image out of the last 50 px.
		int top = (int) (Math.random() * height);
		if (top > height - 50) {
			top = top - 50;
		}
		return top;
	}

	private int getRandomWidth(boolean left) {
		int width = screenWidth / 4;
		try {
			if (left) {
				width = (int) (Math.random() * (screenWidth / 2));
			} else {
				width = (int) (Math.random() * (screenWidth / 2) + screenWidth / 2);
			}
			// With a screenWidth of 1000, 480 drops to 430, 520 rises to 570, 100 rises to 150,
			// and 980 drops to 930.
			if (screenWidth / 2 - 50 < width && width < screenWidth / 2) {
				width = width - 50;
			} else if (width < screenWidth / 2 + 50) {
				width = width + 50;
			} else if (width > screenWidth - 50) {
				width = width - 50;
			}
		} catch (Exception e) {
		}
		return width;
	}

	public void addOneWorm() {
		this.setVisibility(View.VISIBLE);
		count++;
		// Passes the new count as the index, so the drawable alternation continues from the total.
		addWormView(count, true);
	}

	public void clearWormView() {
		removeAllViews();
	}

	private void startAnimation(ImageView img_worm) {
		img_worm.clearAnimation();
		img_worm.setVisibility(View.VISIBLE);
		// The background must be an AnimationDrawable for this cast; it is set to loop and
		// restarted from its first frame.
		AnimationDrawable animaition = (AnimationDrawable) img_worm
				.getBackground();
		if (animaition != null) {
			animaition.setOneShot(false);
			if (animaition.isRunning()) {
				animaition.stop();
			}
			animaition.start();
		}
	}
}
