/*
 * Holds the values for the viewer's own rank row. index starts as the "not ranked" string and
 * nothing here changes it. setUser copies the nickname, count and reward from a UserInfo.
 */
package os.xiehou360.im.mei.activity.addcontacts;

import android.content.Context;

import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.R;

/**
 * 邀请榜单头部自己的一行：名次、名字、邀请人数、得到的钻石奖励
 */
class RankInfo {
	String index;
	String name;
	String count;
	int reward;
	private Context context;

	RankInfo(Context context) {
		this.context = context;
		index = context.getString(R.string.invite_rank_none);
	}

	void setUser(UserInfo user) {
		name = user.getNickname();
		count = user.getCount();
		reward = user.getReward();
	}
}
