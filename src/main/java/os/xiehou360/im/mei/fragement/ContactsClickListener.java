package os.xiehou360.im.mei.fragement;

import android.content.Intent;
import android.view.View;

import os.xiehou360.im.mei.activity.addcontacts.AddContactsMain;

/** The button of an empty contacts list: go and find people to add. */
class ContactsClickListener implements View.OnClickListener {
	private final ContactsFragment fragment;

	ContactsClickListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.startActivity(new Intent(fragment.getActivity(), AddContactsMain.class));
	}
}
