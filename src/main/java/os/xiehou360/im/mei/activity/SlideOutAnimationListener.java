/*
 * Restores GameShareActivity's list area after it slides back, undoing what
 * SlideInAnimationListener set at the start of the upward slide.
 */
package os.xiehou360.im.mei.activity;

import android.view.animation.Animation;

/**
 * 列表区移回：结束时恢复原高并重开点击
 */
public class SlideOutAnimationListener implements Animation.AnimationListener {
	private GameShareActivity activity;

	public SlideOutAnimationListener(GameShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Clicks stay blocked from the start of the upward slide until this slide finishes, so
		// taps during either motion are ignored.
		activity.enabled = true;
		activity.slideLayoutParams.height = activity.listHeight;
		activity.gameAllLayout.setLayoutParams(activity.slideLayoutParams);
	}
}
