package os.xiehou360.im.mei.activity.talk;

import android.content.Intent;

import os.xiehou360.im.mei.activity.talk.img.bean.TalkPublishInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.image.ImagePicker;

/**
 * 取好的图片带去发布动态页（TalkCreateWithImgActivity 的 "info"）
 */
class ImageUploadCallback implements ImagePicker.Callback {
	private final TalkMainActivity activity;

	ImageUploadCallback(TalkMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onImageReady(String path) {
		activity.dismissLoading();
		List<String> imgurls = new ArrayList<String>();
		imgurls.add(path);
		TalkPublishInfo info = new TalkPublishInfo();
		info.setImgurls(imgurls);
		Intent it = new Intent(activity, TalkCreateWithImgActivity.class);
		it.putExtra("info", info);
		activity.startActivity(it);
	}
}
