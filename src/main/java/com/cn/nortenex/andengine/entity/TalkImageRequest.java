/*
 * Uploads one local image file through UploadMultiMedia with the talkPic media type. The JSON
 * answer becomes the HttpRequest success or failure callback, and a transport exception fails with
 * code 0.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.qiniu.auth.JSONObjectRet;

import java.io.File;

import org.json.JSONObject;

import os.xiehou360.im.mei.utils.UploadMultiMedia;

/**
 * 帖子图片的上传：同其他图片经 UploadMultiMedia（七牛）上传，回答的图片地址（url1）作结果送回。
 */
public class TalkImageRequest extends HttpRequest {

	public TalkImageRequest(Context context, Object callback, int type) {
		super(context, callback, type);
	}

	public void upload(String uid, String talkId, String path) {
		// The HttpMsg handed to the uploader forwards only error reports, routing them into this
		// request's fail path.
		new UploadMultiMedia(context, new HttpMsg() {
			@Override
			public void handleErrorInfo(String err, int code, int type) {
				fail(err, code);
			}
		}, MutilMediaType.talkPic).put(new File(path), new JSONObjectRet() {
			@Override
			public void onSuccess(JSONObject obj) {
				// When state is false, the server's result code is reported; for example
				// {"state":false,"result":3} fails with code 3.
				if (obj.optBoolean("state")) {
					succeed(obj.optString("url1"), null, extra);
				} else {
					fail("图片上传失败", obj.optInt("result"));
				}
			}

			@Override
			public void onFailure(Exception ex) {
				fail("图片上传失败", 0);
			}
		});
	}
}
