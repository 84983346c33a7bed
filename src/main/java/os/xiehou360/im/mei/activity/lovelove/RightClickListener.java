/*
 * Passes the done button straight to saveCrop on the crop screen, where all the work happens.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;

/** 完成：保存裁剪并去贴纸 */
class RightClickListener implements View.OnClickListener {
	private final LoveLoveCropImageActivity activity;

	RightClickListener(LoveLoveCropImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.saveCrop();
	}
}
