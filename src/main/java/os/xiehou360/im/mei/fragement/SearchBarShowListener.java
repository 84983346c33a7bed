package os.xiehou360.im.mei.fragement;

import android.view.animation.Animation;

/** Once the search bar has slid back, the list takes its first place again. */
class SearchBarShowListener implements Animation.AnimationListener {
	private final ContactsFragment fragment;

	SearchBarShowListener(ContactsFragment fragment) {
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
		fragment.listLayoutParams.topMargin = 0;
		fragment.listLayoutParams.height = fragment.listHeight;
		fragment.listLayout.setLayoutParams(fragment.listLayoutParams);
		fragment.clickable = true;
	}
}
