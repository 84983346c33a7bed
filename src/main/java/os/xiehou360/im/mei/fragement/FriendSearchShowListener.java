package os.xiehou360.im.mei.fragement;

import android.view.animation.Animation;

/** Once the search bar has slid back, the layout takes its first place again. */
class FriendSearchShowListener implements Animation.AnimationListener {
	final FriendFragement fragment;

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
		place(0, fragment.listHeight);
	}

	/** Puts the layout at this top margin and height, and makes the bar clickable again. */
	void place(int topMargin, int height) {
		fragment.searchBarLayout.clearAnimation();
		fragment.layoutParams.topMargin = topMargin;
		fragment.layoutParams.height = height;
		fragment.searchBarLayout.setLayoutParams(fragment.layoutParams);
		fragment.clickable = true;
	}
}
