/*
 * Opens the profile of a question's author from a QuestionEntity. The viewer's own profile screen
 * opens when the author is the viewer. Otherwise the other-user screen opens.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.Intent;
import android.view.View;

import com.cn.nortenex.andengine.model.QuestionEntity;
import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;

/** 点出题人的头像：自己的打开自己的资料，别人的打开他的资料 */
class HeadClickListener implements View.OnClickListener {
	private final BaseActivity activity;
	private final QuestionEntity entity;

	HeadClickListener(BaseActivity activity, QuestionEntity entity) {
		this.activity = activity;
		this.entity = entity;
	}

	@Override
	public void onClick(View v) {
		// getUid is turned into text before the comparison, so a number 42 matches the text "42".
		if (String.valueOf(activity.getUid()).equals(entity.getUid())) {
			activity.startActivity(new Intent(activity, UserInfoSelfActivity.class));
		} else {
			// Only the uid, nickname and avatar URL are passed on, in the "userInfo" extra.
			UserInfo user = new UserInfo();
			user.setUid(entity.getUid());
			user.setName(entity.getNickname());
			user.setHead(entity.getAvatarUrl());
			Intent intent = new Intent(activity, UserInfoOtherActivity.class);
			intent.putExtra("userInfo", user);
			activity.startActivity(intent);
		}
	}
}
