/*
 * Handles the accosted-index screen's replies on the main thread. On success the index is stored
 * in settingStore under "accosted_index" before the hearts are redrawn.
 */
package os.xiehou360.im.mei.activity;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * SettingAccostedIndexActivity 的消息：1324 搭讪指数（arg1）与说明列表到达后记下并重画心形；100000 提示错误。
 */
class IndexHandler extends Handler {
	private final SettingAccostedIndexActivity activity;

	IndexHandler(SettingAccostedIndexActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Progress and the loading flag are cleared for every message code, so an unexpected code
		// still ends loading.
		activity.hideProgress();
		activity.loading = false;
		if (msg.what == 1324) {
			activity.settingStore.putInt("accosted_index", msg.arg1);
			// A null list keeps the previous items, but the index is still stored and the hearts
			// are still redrawn.
			if (msg.obj != null) {
				activity.items = (List) msg.obj;
				activity.adapter.notifyDataSetChanged();
			}
			activity.updateHearts();
		} else if (msg.what == 100000) {
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
		}
	}
}
