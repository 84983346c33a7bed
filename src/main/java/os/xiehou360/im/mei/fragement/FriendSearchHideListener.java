package os.xiehou360.im.mei.fragement;

import android.view.animation.Animation;

/** Once the search bar has slid away, it keeps the place and the search screen opens. */
class FriendSearchHideListener implements Animation.AnimationListener {
	private final FriendFragement fragment;

	FriendSearchHideListener(FriendFragement fragment) {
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
		fragment.layoutParams.topMargin = -fragment.topHeight;
		fragment.layoutParams.height = fragment.listHeight + fragment.topHeight;
		fragment.searchBarLayout.setLayoutParams(fragment.layoutParams);
		fragment.clickable = true;
		fragment.openSearch();
	}
}
