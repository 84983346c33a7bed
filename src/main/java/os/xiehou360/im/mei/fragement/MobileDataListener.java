/*
 * Click handler for the mobile-data prompt. It closes the fragment's dialog when one is set, then
 * opens the settings screen even when no dialog was set.
 */
package os.xiehou360.im.mei.fragement;

import android.content.Intent;
import android.view.View;

import os.xiehou360.im.mei.activity.SettingActivity;

/**
 * 数据网络下加载头像的提示：确定后去设置页改
 */
class MobileDataListener implements View.OnClickListener {
	private final SquareFragment fragment;

	MobileDataListener(SquareFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.dialog != null) {
			fragment.dialog.dismiss();
		}
		fragment.startActivity(new Intent(fragment.getActivity(), SettingActivity.class));
	}
}
