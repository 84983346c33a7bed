/*
 * Opens the question author's profile. The viewer's own profile screen opens when the author's uid
 * equals userId. Otherwise the other-user screen opens with a UserInfo built from the question's
 * data.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.Intent;
import android.view.View;

import com.cn.nortenex.andengine.model.LoveDetail;
import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;

/** 点出题人的头像：自己的打开自己的资料，别人的打开他的资料 */
class AvatarClickListener implements View.OnClickListener {
	private final LoveLoveDetailInfoNewModeActivity activity;
	private final LoveDetail info;

	AvatarClickListener(LoveLoveDetailInfoNewModeActivity activity, LoveDetail info) {
		this.activity = activity;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		if (info.getUid().equals(activity.userId)) {
			activity.startActivity(new Intent(activity, UserInfoSelfActivity.class));
		} else {
			// Only the uid, nickname and avatar URL are known here, so UserInfo carries just those
			// three under the "userInfo" extra.
			UserInfo user = new UserInfo();
			user.setUid(info.getUid());
			user.setName(info.getNickName());
			user.setHead(info.getHeadUrl());
			Intent intent = new Intent(activity, UserInfoOtherActivity.class);
			intent.putExtra("userInfo", user);
			activity.startActivity(intent);
		}
	}
}
