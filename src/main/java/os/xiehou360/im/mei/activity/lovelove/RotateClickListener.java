/*
 * Passes each tap to the crop screen's rotateAndClip and keeps no state of its own.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;

/** 旋转 90 度 */
class RotateClickListener implements View.OnClickListener {
	private final LoveLoveCropImageActivity activity;

	RotateClickListener(LoveLoveCropImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.rotateAndClip();
	}
}
