/*
 * A click toggles one contact in selectedMap. Users already in selectedIds cannot change. After
 * each toggle the list is redrawn so the check marks follow, and the confirm button state is
 * updated.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.UserEntity;

/**
 * 点一人选中或取消（已在名单里的人不能再选）。
 */
class ContactClickListener implements AdapterView.OnItemClickListener {
	private final SettingStealthDectionAddContactsActivity activity;

	ContactClickListener(SettingStealthDectionAddContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows that do not hold a UserEntity, such as a header row, return without effect.
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof UserEntity)) {
			return;
		}
		UserEntity user = (UserEntity) item;
		if (activity.selectedIds.contains(user.getUid())) {
			return;
		}
		if (activity.selectedMap.containsKey(user.getUid())) {
			activity.selectedMap.remove(user.getUid());
		} else {
			activity.selectedMap.put(user.getUid(), user);
		}
		activity.contactAdapter.notifyDataSetChanged();
		activity.updateConfirmButton();
	}
}
