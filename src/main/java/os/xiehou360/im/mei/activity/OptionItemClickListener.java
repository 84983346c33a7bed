/*
 * Closes the option dialog, shows a saving progress sign and sends the choice with UserRequest
 * under code 1321.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.entity.UserRequest;

/**
 * 搭讪设置的选择框：选中一项后经 mobileUser（1321）保存（type 0 时间、1 资料、2 认证、3 会员，级别为选中的序号）。
 */
class OptionItemClickListener implements AdapterView.OnItemClickListener {
	private final SettingAccostedActivity activity;
	private final int type;

	OptionItemClickListener(SettingAccostedActivity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.optionDialog.dismiss();
		activity.showProgress(0, "正在保存...");
		// The tapped position is sent as the level, so dialog entries must be in level order from
		// 0; for example, the third entry saves level 2. type is fixed at construction and names
		// the setting.
		new UserRequest(activity.getApplicationContext(), activity, 1321).setAccosted(activity.getMyUid(),
				activity.getLoginKey(), type, position);
	}
}
