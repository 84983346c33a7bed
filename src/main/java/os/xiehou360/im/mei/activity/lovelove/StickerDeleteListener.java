/*
 * Removes a sticker from the activity's stickers list as well as from its parent view, so
 * StickerTouchListener's loop no longer visits it.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.ViewGroup;

import os.xiehou360.im.mei.activity.lovelove.img.StickerView;

/** 删掉一张贴纸 */
class StickerDeleteListener implements StickerView.DeleteListener {
	private final LoveLoveStickerActivity activity;

	StickerDeleteListener(LoveLoveStickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDelete(StickerView view) {
		activity.stickers.remove(view);
		((ViewGroup) view.getParent()).removeView(view);
	}
}
