/*
 * End callback for the title bar's return animation on TalkPoiSelectActivity.
 */
package os.xiehou360.im.mei.activity.talk;

import android.view.animation.Animation;

/**
 * 标题栏滑回来以后去掉内容区的动画偏移。
 */
public class SlideInAnimationListener implements Animation.AnimationListener {
	private TalkPoiSelectActivity activity;

	public SlideInAnimationListener(TalkPoiSelectActivity activity) {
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
		// Clearing the animation removes any transform it left behind, so the content is drawn at
		// its laid-out position.
		activity.contentLayout.clearAnimation();
	}
}
