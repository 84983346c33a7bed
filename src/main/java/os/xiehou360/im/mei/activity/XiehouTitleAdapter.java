/*
 * Hands XiehouTitleActivity.items to UserCommAdapter through an unchecked cast, so the activity
 * must fill it only with UserInfo.
 */
package os.xiehou360.im.mei.activity;

import com.cn.nortenex.andengine.model.UserInfo;

import java.util.List;

import os.xiehou360.im.mei.adapter.UserCommAdapter;

/**
 * XiehouTitleActivity的列表：显示页面items里的邂逅用户(与用户列表同样的行)。
 */
class XiehouTitleAdapter extends UserCommAdapter {

	@SuppressWarnings("unchecked")
	XiehouTitleAdapter(XiehouTitleActivity activity) {
		super(activity, (List<UserInfo>) activity.items);
	}
}
