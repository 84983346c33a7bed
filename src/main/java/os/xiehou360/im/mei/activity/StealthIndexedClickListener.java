/*
 * Built for each long-press with the pressed user's index and run when the dialog's delete row is
 * tapped; that index travels with the request, and StealthHandler's case 1319 reads it back from
 * arg1.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.entity.SettingRequest;
import com.cn.nortenex.andengine.model.UserInfo;

/**
 * 长按菜单的"删除"：把名单中第 index 人移出隐身侦测（mobileUser 1319）。
 */
class StealthIndexedClickListener implements AdapterView.OnItemClickListener {
	private final SettingStealthDectionListActivity activity;
	private final int index;

	StealthIndexedClickListener(SettingStealthDectionListActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.dialog.dismiss();
		// indexOf gives -1 for a user no longer in the list, and the list may have shrunk since
		// the press, so both bounds are checked.
		if (index < 0 || index >= activity.stealthList.size()) {
			return;
		}
		UserInfo user = (UserInfo) activity.stealthList.get(index);
		activity.showProgressDialog(0, "正在删除...");
		new SettingRequest(activity.getApplicationContext(), activity, 1319).removeStealthDection(
				activity.getMyUid(), activity.getLoginKey(), user.getUid(), index);
	}
}
