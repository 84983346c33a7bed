package com.lib.client.core.request;

import android.content.Context;

import com.cn.nortenex.andengine.entity.ContactsRequest;
import com.cn.nortenex.andengine.entity.NetworkCallback;
import com.cn.nortenex.andengine.factory.HttpMsg;

/**
 * 好友列表的分页请求：即 ContactsRequest（mobile.getContacts），结果交给 NetworkCallback 的 onSuccess/onError
 */
public class FriendListTask extends ContactsRequest {

	public FriendListTask(Context context, final NetworkCallback callback, int type) {
		super(context, new HttpMsg() {
			@Override
			public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
				callback.onSuccess(object, object1, extra, type, arg1, arg2);
			}

			@Override
			public void handleErrorInfo(String err, int code, int type) {
				callback.onError(err, code, type);
			}
		}, type);
	}

	public void load(String uid, int pageIndex) {
		requestContastInfo(uid, pageIndex);
	}
}
