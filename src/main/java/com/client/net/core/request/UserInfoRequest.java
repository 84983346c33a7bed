package com.client.net.core.request;

import android.content.Context;

import com.cn.nortenex.andengine.entity.UserinfoOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;

import java.util.HashMap;

/**
 * Profile edits through UserinfoOperation (mobileUser.update for the update codes), answering
 * with the request code given here.
 */
public class UserInfoRequest {

	private UserinfoOperation operation;

	public UserInfoRequest(Context context, HttpMsg callback, int type) {
		operation = new UserinfoOperation(context, callback, type);
	}

	/** Saves the fields in map (key to value) on the profile of uid. */
	public void updateInfo(String uid, String loginKey, HashMap<String, Object> map) {
		operation.updateUserinof(uid, loginKey, map);
	}
}
