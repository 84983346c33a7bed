/*
 * Chains two uploads from the sticker screen. The instance made with first true stores the URL and
 * starts the second upload. The second instance, on success, opens the question screen with the
 * filled stickerState and savedImagePath.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.Intent;

import com.qiniu.auth.JSONObjectRet;

import org.json.JSONObject;

/**
 * 一张图传好：贴好贴纸的图（first）的地址作展示图和第一张，接着传原图；原图的地址作第二张，然后去写问题
 * （LoveLovePublishNewModeActivity，带 love_love_upload_img_info）。失败经 handler（52102）提示。
 */
class UploadImageCallback extends JSONObjectRet {
	private final LoveLoveStickerActivity activity;
	private final boolean first;

	UploadImageCallback(LoveLoveStickerActivity activity, boolean first) {
		this.activity = activity;
		this.first = first;
	}

	@Override
	public void onSuccess(JSONObject obj) {
		// Takes "url", or "url1" when "url" is absent; e.g. {"url1":"a"} gives "a".
		String url = obj.optString("url", obj.optString("url1"));
		if (first) {
			activity.stickerState.setFirstImageUrl(url);
			activity.stickerState.setDisplayImage(url);
			activity.uploadImage(activity.imagePath, false);
		} else {
			activity.stickerState.setSecondImageUrl(url);
			activity.dismissLoading();
			activity.uploadInProgress = false;
			Intent intent = new Intent(activity, LoveLovePublishNewModeActivity.class);
			intent.putExtra("love_love_upload_img_info", activity.stickerState);
			intent.putExtra("tag_img_path_temp", activity.savedImagePath);
			activity.startActivity(intent);
		}
	}

	@Override
	public void onFailure(Exception ex) {
		// Both uploads report failure the same way, and StickerHandler then clears the progress
		// flag and enables done again.
		activity.handler.sendMessage(activity.handler.obtainMessage(52102, "图片上传失败"));
	}
}
