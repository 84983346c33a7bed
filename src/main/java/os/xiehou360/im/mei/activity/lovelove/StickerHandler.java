/*
 * Carries out the sticker screen's steps on the handler's thread, and skips any message once the
 * screen is finishing.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.util.DialogUtils;

/**
 * 贴纸界面的消息：贴纸列表载到（5021）；截图存好（1）先上传贴好的图，再上传原图（见 UploadImageCallback）；
 * 失败（52102）提示并可再点完成。
 */
class StickerHandler extends Handler {
	private final LoveLoveStickerActivity activity;

	StickerHandler(LoveLoveStickerActivity activity) {
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		if (activity.isFinishing()) {
			return;
		}
		switch (msg.what) {
		case 5021:
			// Anything other than a List in obj is ignored, and the adapter keeps its current
			// stickers.
			if (msg.obj instanceof List) {
				activity.stickerAdapter.setData((List<String>) msg.obj);
			}
			break;
		case 1:
			DialogUtils.showProgress(activity, "上传中，请稍后...", 0);
			// The true flag marks this as the first upload, so UploadImageCallback next uploads
			// the original imagePath.
			activity.uploadImage(activity.savedImagePath, true);
			break;
		case 52102:
			activity.dismissLoading();
			// Clearing the flag and enabling the title button again undoes what
			// StickerSaveClickListener set, so the user can tap done again.
			activity.uploadInProgress = false;
			activity.findViewById(R.id.title_right_tv).setEnabled(true);
			if (msg.obj instanceof String) {
				XiehouApplication.getInstance().showToast((String) msg.obj);
			}
			break;
		}
	}
}
