/*
 * Blocks clicks while the content slides out, then re-enables them and calls shareInvite. Unlike
 * the slide-in listener, it does not clear the animation.
 */
package os.xiehou360.im.mei.activity.addcontacts;

import android.view.animation.Animation;

/**
 * 内容上移（盖住标题）后打开查找页
 */
class SlideOutAnimationListener implements Animation.AnimationListener {
	private AddContactsByMaillist activity;

	SlideOutAnimationListener(AddContactsByMaillist activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		activity.clickable = false;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.clickable = true;
		activity.shareInvite();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
