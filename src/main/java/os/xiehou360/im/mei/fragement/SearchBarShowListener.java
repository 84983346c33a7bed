package os.xiehou360.im.mei.fragement;

import android.view.animation.Animation;

/** Once the search bar has slid back, the list takes its first place again. */
class SearchBarShowListener implements Animation.AnimationListener {
	final ContactsFragment fragment;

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
		place(0, fragment.listHeight);
	}

	/** Puts the list at this top margin and height, and makes the bar clickable again. */
	void place(int topMargin, int height) {
		fragment.listLayout.clearAnimation();
		fragment.listLayoutParams.topMargin = topMargin;
		fragment.listLayoutParams.height = height;
		fragment.listLayout.setLayoutParams(fragment.listLayoutParams);
		fragment.clickable = true;
	}
}
