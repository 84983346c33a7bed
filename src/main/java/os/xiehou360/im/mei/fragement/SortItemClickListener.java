package os.xiehou360.im.mei.fragement;

import android.view.View;
import android.widget.AdapterView;

/** The contacts' sort menu: the chosen order (intimacy, level, distance, last login) re-sorts the lists. */
class SortItemClickListener implements AdapterView.OnItemClickListener {
	private final ContactsFragment fragment;

	SortItemClickListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.sortIndex = position;
		fragment.sortDialog.dismiss();
		fragment.setSortType(position);
	}
}
