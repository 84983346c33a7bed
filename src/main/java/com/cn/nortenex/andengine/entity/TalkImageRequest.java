package com.cn.nortenex.andengine.entity;

import android.content.Context;

/**
 * 帖子图片的登记：dongtai46.addImage。
 */
public class TalkImageRequest extends HttpRequest {

	public TalkImageRequest(Context context, Object callback, int type) {
		super(context, callback, type);
	}

	public void upload(String uid, String talkId, String path) {
		call("dongtai46.addImage", "uid", uid, "talkId", talkId, "path", path);
	}
}
