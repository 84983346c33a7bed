package com.base.net.api.request;

import android.content.Context;

import com.cn.nortenex.andengine.entity.UserPhotoOperation;
import com.cn.nortenex.andengine.entity.RequestCallback;

/**
 * Album photo actions through UserPhotoOperation (mobileUser.photoAction), answering with the
 * request code given here.
 */
public class PhotoRequest {

	private UserPhotoOperation operation;

	public PhotoRequest(Context context, RequestCallback callback, int type) {
		operation = new UserPhotoOperation(context, new CallbackMsg(callback), type);
	}

	/** 图片点赞: uid likes photo photoId of the album owner ownerUid; position comes back as arg1. */
	public void likePhoto(String uid, int photoId, String loginKey, String ownerUid, int position) {
		operation.addPraise(uid, photoId, loginKey, ownerUid, position);
	}
}
