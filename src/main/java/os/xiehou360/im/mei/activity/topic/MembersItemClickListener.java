/*
 * Opens a tapped member's profile. The current user gets their own profile screen; anyone else
 * gets the other-user screen with the UserInfo attached under "userInfo".
 */
package os.xiehou360.im.mei.activity.topic;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;

/**
 * 点话题成员：自己进自己的资料页，别人进其资料页（"userInfo"）。
 */
class MembersItemClickListener implements AdapterView.OnItemClickListener {

	private final TopicMembersActivity activity;

	MembersItemClickListener(TopicMembersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows are subtracted so the index maps into members. Taps on headers or past the
		// end do nothing.
		int index = position - activity.listView.getHeaderViewsCount();
		if (index < 0 || index >= activity.members.size()) {
			return;
		}
		UserInfo user = (UserInfo) activity.members.get(index);
		// The match is made on uid alone, comparing the signed-in uid against the member's.
		if (activity.getMyUid().equals(user.getUid())) {
			activity.startActivity(new Intent(activity, UserInfoSelfActivity.class));
		} else {
			Intent intent = new Intent(activity, UserInfoOtherActivity.class);
			intent.putExtra("userInfo", user);
			activity.startActivity(intent);
		}
	}
}
