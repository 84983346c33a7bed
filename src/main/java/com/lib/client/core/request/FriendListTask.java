/*
 * Wraps the contacts page request: the constructor wraps the NetworkCallback in a CallbackMsg for
 * the parent, and load forwards a user id and page index to requestContastInfo.
 */
package com.lib.client.core.request;

import android.content.Context;

import com.base.net.api.request.CallbackMsg;
import com.cn.nortenex.andengine.entity.ContactsRequest;
import com.cn.nortenex.andengine.entity.NetworkCallback;

/**
 * 好友列表的分页请求：即 ContactsRequest（mobile.getContacts），结果交给 NetworkCallback 的 onSuccess/onError
 */
public class FriendListTask extends ContactsRequest {

	public FriendListTask(Context context, NetworkCallback callback, int type) {
		super(context, new CallbackMsg(callback), type);
	}

	public void load(String uid, int pageIndex) {
		requestContastInfo(uid, pageIndex);
	}
}
