/*
 * Guards saving with the activity's uploadInProgress flag and disables the button; StickerHandler
 * resets both on failure, and UploadImageCallback clears the flag on success.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;

/** 完成：截下贴好的图（存好后上传，见 StickerHandler）；上传中不再响应 */
class StickerSaveClickListener implements View.OnClickListener {
	private final LoveLoveStickerActivity activity;

	StickerSaveClickListener(LoveLoveStickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.uploadInProgress) {
			activity.uploadInProgress = true;
			v.setEnabled(false);
			activity.saveDrawingCache();
		}
	}
}
