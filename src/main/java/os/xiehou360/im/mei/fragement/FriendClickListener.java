package os.xiehou360.im.mei.fragement;

import android.content.Intent;
import android.view.View;

import os.xiehou360.im.mei.activity.addcontacts.AddContactsMain;

/** The button of an empty friends list: go and find people to add. */
class FriendClickListener implements View.OnClickListener {
	private final FriendFragement fragment;

	FriendClickListener(FriendFragement fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.getActivity() != null) {
			fragment.startActivity(new Intent(fragment.getActivity(), AddContactsMain.class));
		}
	}
}
