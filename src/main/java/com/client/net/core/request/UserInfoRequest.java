package com.client.net.core.request;

import android.content.Context;

import com.cn.nortenex.andengine.entity.UserinfoOperation;
import com.cn.nortenex.andengine.entity.RequestCallback;
import com.base.net.api.request.CallbackMsg;

import java.util.HashMap;

/**
 * Profile edits through UserinfoOperation (mobileUser.update for the update codes), answering
 * with the request code given here.
 */
public class UserInfoRequest {

	private UserinfoOperation operation;

	public UserInfoRequest(Context context, RequestCallback callback, int type) {
		operation = new UserinfoOperation(context, new CallbackMsg(callback), type);
	}

	/** Saves the fields in map (key to value) on the profile of uid. */
	public void updateInfo(String uid, String loginKey, HashMap<String, Object> map) {
		operation.updateUserinof(uid, loginKey, map);
	}
}
