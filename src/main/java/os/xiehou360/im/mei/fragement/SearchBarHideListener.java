package os.xiehou360.im.mei.fragement;

import android.view.animation.Animation;

/** Once the search bar has slid away, the list keeps the place and the search screen opens. */
class SearchBarHideListener implements Animation.AnimationListener {
	private final ContactsFragment fragment;

	SearchBarHideListener(ContactsFragment fragment) {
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
		fragment.listLayout.clearAnimation();
		fragment.listLayoutParams.topMargin = -fragment.topHeight;
		fragment.listLayoutParams.height = fragment.listHeight + fragment.topHeight;
		fragment.listLayout.setLayoutParams(fragment.listLayoutParams);
		fragment.clickable = true;
		fragment.openSearch();
	}
}
