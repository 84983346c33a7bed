/*
 * Plainer names over two UserinfoOperation requests. Each call's arguments go to the superclass
 * method unchanged, and construction passes context, callback and request code straight through.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg;

import java.util.List;

/**
 * 设置里的用户请求（隐身侦测名单增加1318、搭讪指数1324），即 UserinfoOperation 的同名请求。
 */
public class UserRequest extends UserinfoOperation {

	public UserRequest(Context context, HttpMsg httpMsg, int type) {
		super(context, httpMsg, type);
	}

	/** 隐身侦测名单增加 */
	public void addStealth(String uid, String loginKey, List<Long> tids) {
		addStealthDection(uid, loginKey, tids);
	}

	/** 搭讪指数 */
	public void fetchAccostedIndex(String uid, String loginKey, int type) {
		getAccostedIndexList(uid, loginKey, type);
	}
}
