/*
 * Toggles a contact in selectedContacts and keeps the title bar's invite button in step with
 * whether anything is selected.
 */
package os.xiehou360.im.mei.activity.addcontacts;

import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.ContactInfo;

/**
 * 点还没添加的联系人：选中或取消，有选中的才能点"邀请"
 */
class ContactItemClickListener implements AdapterView.OnItemClickListener {
	private AddContactsByMaillist activity;

	ContactItemClickListener(AddContactsByMaillist activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (!activity.clickable || !(item instanceof ContactInfo) || ((ContactInfo) item).added) {
			return;
		}
		// remove returns false when the contact wasn't selected, so one call both deselects and
		// tells when to add.
		if (!activity.selectedContacts.remove(item)) {
			activity.selectedContacts.add(item);
		}
		boolean any = activity.selectedContacts.size() > 0;
		// Tag, enabled state and colour all follow the same flag, e.g. removing the last selected
		// contact sets false and hintColor.
		activity.titleRight.setTag(any);
		activity.titleRight.setEnabled(any);
		activity.titleRight.setTextColor(any ? activity.whiteColor : activity.hintColor);
		activity.contactAdapter.notifyDataSetChanged();
	}
}
