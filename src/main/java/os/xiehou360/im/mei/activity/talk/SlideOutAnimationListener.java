/*
 * End callback for the title bar's exit animation on TalkPoiSelectActivity.
 */
package os.xiehou360.im.mei.activity.talk;

import android.view.animation.Animation;

/**
 * 标题栏滑上去以后打开关键字输入页。
 */
public class SlideOutAnimationListener implements Animation.AnimationListener {
	private TalkPoiSelectActivity activity;

	public SlideOutAnimationListener(TalkPoiSelectActivity activity) {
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
		// Acts only in onAnimationEnd, so the search page opens after the slide finishes; start
		// and repeat do nothing.
		activity.openSearchEdit();
	}
}
