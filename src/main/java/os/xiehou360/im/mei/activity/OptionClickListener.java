/*
 * Forwards every option row click, with its view, to the activity's own onClick.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;

/**
 * SettingAccostedActivity 的选项行：点一行打开该项的选择框（同 activity 自己的 onClick）。
 */
class OptionClickListener implements View.OnClickListener {
	private final SettingAccostedActivity activity;

	OptionClickListener(SettingAccostedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onClick(v);
	}
}
