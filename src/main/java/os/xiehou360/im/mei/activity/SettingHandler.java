/*
 * Handles answers for SettingAccostedActivity, hiding the progress first for every message. For
 * 1321, arg1 chooses one of four settings and arg2 is the chosen level. The level is kept in the
 * matching field, written to the settings store and used as an index into that setting's labels;
 * then saveSettings runs.
 */
package os.xiehou360.im.mei.activity;

import android.os.Handler;
import android.os.Message;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * SettingAccostedActivity 的消息：1321 已保存（arg1 为设置项，arg2 为选中的级别），记下并更新显示；100000 提示错误。
 */
class SettingHandler extends Handler {
	private final SettingAccostedActivity activity;

	SettingHandler(SettingAccostedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.hideProgress();
		if (msg.what == 1321) {
			int level = msg.arg2;
			// An arg1 outside 0 to 3 changes no setting, but saveSettings still runs.
			switch (msg.arg1) {
			case 0:
				activity.timeIndex = level;
				activity.settingStore.putInt("accosted_time", level);
				activity.timeText.setText(activity.timeOptions[level]);
				break;
			case 1:
				activity.infoIndex = level;
				activity.settingStore.putInt("accosted_info", level);
				activity.infoText.setText(activity.infoOptions[level]);
				break;
			case 2:
				activity.authIndex = level;
				activity.settingStore.putInt("accosted_auth", level);
				activity.authText.setText(activity.authOptions[level]);
				break;
			case 3:
				activity.vipIndex = level;
				activity.settingStore.putInt("accosted_vip", level);
				activity.vipText.setText(activity.vipOptions[level]);
				break;
			}
			activity.saveSettings();
		} else if (msg.what == 100000) {
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
		}
	}
}
