/*
 * Applies replies on the main thread to SettingStealthDectionListActivity's shared fields
 * stealthList, adapter and prefs. Every message first ends the pull-to-refresh and the progress
 * dialog, so an error reply also stops them.
 */
package os.xiehou360.im.mei.activity;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import os.xiehou360.im.mei.adapter.StealthListAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * SettingStealthDectionListActivity 的消息：1317 侦测名单到达后换上并刷新，1319 删掉一人（arg1 为其位置），100000 提示错误。
 */
class StealthHandler extends Handler {
	private final SettingStealthDectionListActivity activity;

	StealthHandler(SettingStealthDectionListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.listView.onRefreshComplete();
		activity.dismissProgressDialog();
		switch (msg.what) {
		case 1317:
			if (msg.obj != null) {
				activity.stealthList = (List) msg.obj;
				// The stored count under stealth_derection_count is rewritten on each change so it
				// keeps matching the list size.
				activity.prefs.putInt("stealth_derection_count", activity.stealthList.size());
				activity.adapter = new StealthListAdapter(activity, activity.stealthList);
				activity.listView.setAdapter(activity.adapter);
			}
			// Runs even when obj is null, using the list already held, so the empty view matches
			// whatever is on screen.
			activity.updateEmptyView(activity.stealthList.size());
			break;
		case 1319:
			// arg1 is the index sent with the delete request; an index out of range, e.g. after a
			// refresh shortened the list, skips the removal but still updates the empty view.
			if (msg.arg1 >= 0 && msg.arg1 < activity.stealthList.size()) {
				activity.stealthList.remove(msg.arg1);
				activity.prefs.putInt("stealth_derection_count", activity.stealthList.size());
				activity.adapter.notifyDataSetChanged();
			}
			activity.updateEmptyView(activity.stealthList.size());
			break;
		case 100000:
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
			break;
		}
	}
}
