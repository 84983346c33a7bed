/*
 * Dispatches the contact picker's results on its looper. Code 1 ends the pull-to-refresh, reloads
 * the adapter (follows when the current type is 2, friends otherwise) and updates the empty view.
 */
package os.xiehou360.im.mei.activity;

import android.os.Handler;
import android.os.Message;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 选择联系人页的消息：1 联系人已读出（显示当前标签的列表），1318 已加入隐身侦测（以结果码1310返回），100000 提示错误。
 */
class ContactsHandler extends Handler {
	private final SettingStealthDectionAddContactsActivity activity;

	ContactsHandler(SettingStealthDectionAddContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.listView.onRefreshComplete();
			// The current type is passed back in, so the same tab stays selected while any name
			// filter is cleared.
			activity.contactAdapter.setItems(activity.contactAdapter.getType() == 2 ? activity.follows : activity.friends,
					activity.contactAdapter.getType());
			activity.updateEmptyView();
			break;
		case 1318:
			// Only the add and error codes hide the progress indicator; code 1 does not touch it.
			activity.hideProgress();
			XiehouApplication.getInstance().showToast("添加成功");
			activity.setResult(1310);
			activity.finish();
			break;
		case 100000:
			activity.hideProgress();
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
			break;
		}
	}
}
