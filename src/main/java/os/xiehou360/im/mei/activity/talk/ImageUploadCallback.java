/*
 * Serves two roles, chosen by the constructor. With TalkMainActivity it opens the publish page for
 * the picked image. With SelectImageAddTagActivity it reports one upload reply, marked with
 * whether it was the tagged image.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Intent;

import com.qiniu.auth.JSONObjectRet;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.activity.talk.img.bean.TalkPublishInfo;
import os.xiehou360.im.mei.image.ImagePicker;

/**
 * 取好的图片带去发布动态页（TalkCreateWithImgActivity 的 "info"）；
 * 加标签页上传一张图的结果（地址，是否带标签的那张）交给它的 onUploadSuccess/onUploadError。
 */
class ImageUploadCallback extends JSONObjectRet implements ImagePicker.Callback {
	private final TalkMainActivity activity;
	private SelectImageAddTagActivity tagActivity;
	private boolean tagged;

	ImageUploadCallback(TalkMainActivity activity) {
		this.activity = activity;
	}

	/**
	 * activity stays null here, so only the upload callbacks apply to this instance.
	 */
	ImageUploadCallback(SelectImageAddTagActivity tagActivity, boolean tagged) {
		this.activity = null;
		this.tagActivity = tagActivity;
		this.tagged = tagged;
	}

	@Override
	public void onSuccess(JSONObject obj) {
		// Prefers url1, falls back to url, and gives an empty string when neither is present.
		String url = obj.optString("url1", obj.optString("url"));
		// A reply counts as success only if state is not false and the url is non-empty; for
		// example, {"url":""} is treated as an error.
		if (obj.optBoolean("state", true) && url.length() > 0) {
			tagActivity.onUploadSuccess(url, tagged, null, 0, 0, 0);
		} else {
			tagActivity.onUploadError("上传失败，请稍后再试", 0, 0);
		}
	}

	@Override
	public void onFailure(Exception ex) {
		tagActivity.onUploadError("上传失败，请稍后再试", 0, 0);
	}

	@Override
	public void onImageReady(String path) {
		activity.dismissLoading();
		// The publish page takes a list of image urls; here the list holds just the one local
		// path.
		List<String> imgurls = new ArrayList<String>();
		imgurls.add(path);
		TalkPublishInfo info = new TalkPublishInfo();
		info.setImgurls(imgurls);
		Intent it = new Intent(activity, TalkCreateWithImgActivity.class);
		it.putExtra("info", info);
		activity.startActivity(it);
	}
}
