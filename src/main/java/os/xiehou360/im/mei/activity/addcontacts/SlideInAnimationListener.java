/*
 * Blocks clicks while the content slides back. On end, it clears the animation so contentLayout
 * draws at its laid-out position, then re-enables clicks.
 */
package os.xiehou360.im.mei.activity.addcontacts;

import android.view.animation.Animation;

/**
 * 从查找页回来，内容移回原处
 */
class SlideInAnimationListener implements Animation.AnimationListener {
	private AddContactsByMaillist activity;

	SlideInAnimationListener(AddContactsByMaillist activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		activity.clickable = false;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.contentLayout.clearAnimation();
		activity.clickable = true;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
