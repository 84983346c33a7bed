/*
 * On a long press, finds the pressed row's message in the activity's photos list and offers a
 * single delete entry for it. The dialog is created on the first press and reused after that.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;
import android.widget.AdapterView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.widget.CommListviewDialog;

/** A long press on a photo comment message offers to delete it. */
class LongClickListener implements AdapterView.OnItemLongClickListener {
	private final MessagePhotoActivity activity;

	LongClickListener(MessagePhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// The row's list position is not used as the index; the item is looked up in photos
		// instead. A row not found there (-1) returns false, so the press is not consumed.
		int index = activity.photos.indexOf(item);
		if (index < 0) {
			return false;
		}
		if (activity.listDialog == null) {
			activity.listDialog = new CommListviewDialog(activity);
		}
		// The listener is replaced on every press so that it carries the index of this press.
		activity.listDialog.setItemClickListener(new PhotoOptionClickListener(activity, index));
		activity.listDialog.showItems(new String[] { activity.getString(R.string.delete) }, R.string.operation);
		return true;
	}
}
