/*
 * Opens the tapped user's profile, choosing the self or other screen by comparing the user's uid
 * with selfUid.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;

/**
 * XiehouTitleActivity点一行：自己打开自己的资料，别人打开他的资料(extra "userInfo")。
 */
class XiehouTitleItemClickListener implements AdapterView.OnItemClickListener {

	private final XiehouTitleActivity activity;

	XiehouTitleItemClickListener(XiehouTitleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id is used as the index into items, so it must equal the item's position there;
		// ids outside 0 to size - 1, such as -1, return early.
		if (id < 0 || id >= activity.items.size()) {
			return;
		}
		UserInfo userInfo = (UserInfo) activity.items.get((int) id);
		Intent it;
		// getUid is called on the item, so each UserInfo in items needs a uid; only other users
		// get the userInfo extra.
		if (userInfo.getUid().equals(activity.selfUid)) {
			it = new Intent(activity, UserInfoSelfActivity.class);
		} else {
			it = new Intent(activity, UserInfoOtherActivity.class);
			it.putExtra("userInfo", userInfo);
		}
		activity.startActivity(it);
	}
}
