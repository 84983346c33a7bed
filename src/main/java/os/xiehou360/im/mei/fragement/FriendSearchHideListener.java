package os.xiehou360.im.mei.fragement;

import android.view.animation.Animation;

/** Once the search bar has slid away, it keeps the place and the search screen opens. */
class FriendSearchHideListener extends FriendSearchShowListener {

	FriendSearchHideListener(FriendFragement fragment) {
		super(fragment);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		place(-fragment.topHeight, fragment.listHeight + fragment.topHeight);
		fragment.openSearch();
	}
}
