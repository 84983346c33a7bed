/*
 * Opens UserInfoOtherActivity for a tapped entry in the stealth detection list, passing the
 * UserInfo itself as an extra.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;

/**
 * 隐身侦测名单：点一人打开其资料。
 */
class StealthItemClickListener implements AdapterView.OnItemClickListener {
	private final SettingStealthDectionListActivity activity;

	StealthItemClickListener(SettingStealthDectionListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Going through getItemAtPosition instead of indexing stealthList keeps the lookup aligned
		// with any header rows the list adds; items that aren't UserInfo do nothing.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof UserInfo) {
			Intent it = new Intent(activity, UserInfoOtherActivity.class);
			it.putExtra("userInfo", (UserInfo) item);
			activity.startActivity(it);
		}
	}
}
