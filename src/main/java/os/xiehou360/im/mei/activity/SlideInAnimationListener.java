/*
 * Drives GameShareActivity's list area on the way up by writing its fields directly;
 * SlideOutAnimationListener later restores the same fields.
 */
package os.xiehou360.im.mei.activity;

import android.view.animation.Animation;

/**
 * 列表区上移（去搜索）：开始时停点击并加高，免得底部露空；结束时打开联系人搜索
 */
public class SlideInAnimationListener implements Animation.AnimationListener {
	private GameShareActivity activity;

	public SlideInAnimationListener(GameShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		activity.enabled = false;
		// The extra height equals slideDistance, e.g. 600 + 120 = 720 px, so the bottom the area
		// uncovers while moving up stays filled.
		activity.slideLayoutParams.height = activity.listHeight + activity.slideDistance;
		activity.gameAllLayout.setLayoutParams(activity.slideLayoutParams);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.openContactsSearch();
	}
}
