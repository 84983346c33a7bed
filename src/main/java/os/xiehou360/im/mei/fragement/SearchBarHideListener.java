package os.xiehou360.im.mei.fragement;

import android.view.animation.Animation;

/** Once the search bar has slid away, the list keeps the place and the search screen opens. */
class SearchBarHideListener extends SearchBarShowListener {

	SearchBarHideListener(ContactsFragment fragment) {
		super(fragment);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		place(-fragment.topHeight, fragment.listHeight + fragment.topHeight);
		fragment.openSearch();
	}
}
