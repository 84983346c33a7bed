/*
 * Chains the ball's animation stages: when one ends, it asks the view for the animation of the
 * next state and starts it on footballLayout. Nothing starts if the layout is missing, the view is
 * gone, or no animation is returned.
 */
package os.xiehou360.im.mei.widget;

import android.view.animation.Animation;

/**
 * 一段球的位移动画结束后，接着播放下一阶段（next）的动画
 */
public class FootballAnimationListener implements Animation.AnimationListener {

	private AnimationFootBallView view;
	private FootballState next;

	public FootballAnimationListener(AnimationFootBallView view, FootballState next) {
		this.view = view;
		this.next = next;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (view.footballLayout == null || view.getVisibility() == android.view.View.GONE) {
			return;
		}
		Animation nextAnimation = view.createAnimation(next);
		if (nextAnimation != null) {
			view.footballLayout.startAnimation(nextAnimation);
		}
	}
}
