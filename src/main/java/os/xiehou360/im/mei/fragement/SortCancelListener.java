package os.xiehou360.im.mei.fragement;

import android.content.DialogInterface;

/** Closing the contacts' sort menu without a choice leaves the order as it is and the screen usable. */
class SortCancelListener implements DialogInterface.OnCancelListener {
	private final ContactsFragment fragment;

	SortCancelListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		fragment.clickable = true;
	}
}
