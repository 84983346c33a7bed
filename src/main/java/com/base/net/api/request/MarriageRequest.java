package com.base.net.api.request;

import android.content.Context;

import com.cn.nortenex.andengine.entity.MarryOperation;
import com.cn.nortenex.andengine.entity.RequestCallback;

/**
 * 婚姻树（荷包）: the list of marriage tree posts and sending one, through MarryOperation
 * (mobileMarry.listSelf for the list codes 2230-2249, mobileMarry.action for 2260-2279), which
 * parses the answers and calls back with the request code given here.
 */
public class MarriageRequest {

	private MarryOperation operation;

	public MarriageRequest(Context context, RequestCallback callback, int type) {
		// MarryOperation answers (.., page, position); the screens read (.., 0 for answered, page)
		operation = new MarryOperation(context, new CallbackMsg(callback) {
			@Override
			public void despatch(Object object, Object object1, Object extra, int type, int page, int position) {
				super.despatch(object, object1, extra, type, 0, page);
			}
		}, type);
	}

	/** method: list type; tid: the other user, or null for one's own; page from 1. */
	public void getMarriageList(int method, String loginKey, String tid, int page, long uid) {
		operation.getMarrylist(method, String.valueOf(uid), tid, page, loginKey);
	}

	/** Sends a post of text body, of the kind picked (type). */
	public void sendMarriage(long uid, String loginKey, String body, int type) {
		operation.marryTreeInfoAdd(loginKey, String.valueOf(uid), body, type);
	}
}
