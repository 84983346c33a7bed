package os.xiehou360.im.mei.fragement;

import android.view.animation.Animation;

/** Once the search bar has slid back, the layout takes its first place again. */
class FriendSearchShowListener implements Animation.AnimationListener {
	private final FriendFragement fragment;

	FriendSearchShowListener(FriendFragement fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		fragment.clickable = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		fragment.searchBarLayout.clearAnimation();
		fragment.layoutParams.topMargin = 0;
		fragment.layoutParams.height = fragment.listHeight;
		fragment.searchBarLayout.setLayoutParams(fragment.layoutParams);
		fragment.clickable = true;
	}
}
