/*
 * Selects the 9:16 crop frame and clears the 1:1 one, the mirror of Crop11ClickListener.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;

/** 选 9:16 的裁剪框 */
class Crop916ClickListener implements View.OnClickListener {
	private final LoveLoveCropImageActivity activity;

	Crop916ClickListener(LoveLoveCropImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.crop11View.setSelected(false);
		activity.crop916View.setSelected(true);
	}
}
