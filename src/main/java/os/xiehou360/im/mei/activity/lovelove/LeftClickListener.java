/*
 * Leaves the crop screen by finishing it; nothing else is done here.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;

/** 返回：放弃裁剪 */
class LeftClickListener implements View.OnClickListener {
	private final LoveLoveCropImageActivity activity;

	LeftClickListener(LoveLoveCropImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
