/*
 * Starts deletion on long-press by reusing one CommListviewDialog kept on the activity, created on
 * first use, and arming it with a listener from createItemClickListener for the pressed user.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.widget.CommListviewDialog;

/**
 * 隐身侦测名单：长按一人弹出"删除"。
 */
class StealthItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private final SettingStealthDectionListActivity activity;

	StealthItemLongClickListener(SettingStealthDectionListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof UserInfo)) {
			// Returning false for rows that aren't users tells the list the press was not
			// consumed.
			return false;
		}
		if (activity.dialog == null) {
			activity.dialog = new CommListviewDialog(activity);
		}
		// The index is looked up in stealthList itself, matching the list StealthHandler removes
		// from; the listener is replaced on each press because the index changes.
		activity.dialog.setOnItemClickListener(activity.createItemClickListener(activity.stealthList.indexOf(item)));
		activity.dialog.showDialogList(new String[] { "删除" }, 0);
		return true;
	}
}
