/*
 * Adapter for choosing stealth-detection targets. It holds the full contact list and a possibly
 * filtered view of it, and renders each entry as a CheckedTextView showing the nickname. The check
 * state is not stored here; it is derived from the activity's selectedMap and selectedIds on every
 * draw. setItems replaces the source and clears any filter, filter narrows the current source, and
 * getType tells ContactsHandler which tab list to reload.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.cn.nortenex.andengine.model.UserEntity;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;

/**
 * 选择隐身侦测对象的联系人列表（type 1 好友，2 关注）：每项名字，已选的打勾；可按名字筛选。
 */
class ContactAdapter extends BaseAdapter {
	private final SettingStealthDectionAddContactsActivity activity;
	/**
	 * This is the unfiltered source. It is never null after construction, because setItems
	 * substitutes an empty list for null.
	 */
	private List all;
	/**
	 * This is what the list shows: either the same object as all, or a new filtered list.
	 */
	private List items;
	private int type = 1;

	ContactAdapter(SettingStealthDectionAddContactsActivity activity, List list) {
		this.activity = activity;
		setItems(list, 1);
	}

	/**
	 * Pointing items back at the whole list drops any active name filter.
	 */
	void setItems(List list, int type) {
		this.all = list == null ? new ArrayList() : list;
		this.items = this.all;
		this.type = type;
		notifyDataSetChanged();
	}

	/** 只显示名字含 key 的人（key 为空时全部） */
	void filter(String key) {
		if (key == null || key.length() == 0) {
			items = all;
		} else {
			// Matching is a case-sensitive substring test. For example, with nicknames Ann, Anna
			// and Bo and the key An, the result is [Ann, Anna]. A null nickname never matches.
			items = new ArrayList();
			for (Object o : all) {
				String name = ((UserEntity) o).getNickname();
				if (name != null && name.contains(key)) {
					items.add(o);
				}
			}
		}
		notifyDataSetChanged();
	}

	List getItems() {
		return items;
	}

	int getType() {
		return type;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is reused only when it is already a CheckedTextView; otherwise a new one is
		// created.
		CheckedTextView text = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
				: new CheckedTextView(activity);
		text.setCheckMarkDrawable(R.drawable.selector_tick_circle); // 已选的红勾，未选的空圈，同最近联系人的 select_img
		UserEntity user = (UserEntity) items.get(position);
		text.setText(user.getNickname());
		// A row is checked if the user was picked in this session (selectedMap) or is already on
		// the stealth list (selectedIds).
		text.setChecked(activity.selectedMap.containsKey(user.getUid()) || activity.selectedIds.contains(user.getUid()));
		return text;
	}
}
