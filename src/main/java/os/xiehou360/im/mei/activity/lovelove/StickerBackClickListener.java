/*
 * Finishing the sticker screen on back drops any placed stickers, since this listener saves and
 * uploads nothing.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;

/** 返回：放弃贴纸 */
class StickerBackClickListener implements View.OnClickListener {
	private final LoveLoveStickerActivity activity;

	StickerBackClickListener(LoveLoveStickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
