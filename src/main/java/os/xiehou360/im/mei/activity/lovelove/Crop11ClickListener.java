/*
 * Selects the 1:1 crop frame and clears the 9:16 one, so after this tap only 1:1 shows as
 * selected.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;

/** 选 1:1 的裁剪框 */
class Crop11ClickListener implements View.OnClickListener {
	private final LoveLoveCropImageActivity activity;

	Crop11ClickListener(LoveLoveCropImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.crop11View.setSelected(true);
		activity.crop916View.setSelected(false);
	}
}
