/*
 * On each press, walks the activity's stickers list and turns the controller on only for the
 * pressed view and off for all the others, so at most one listed sticker shows its frame.
 */
package os.xiehou360.im.mei.activity.lovelove;

import os.xiehou360.im.mei.activity.lovelove.img.StickerView;

/** 按下一张贴纸：只显示它的控制框 */
class StickerTouchListener implements StickerView.OnCustomTouchActionListener {
	private final LoveLoveStickerActivity activity;

	StickerTouchListener(LoveLoveStickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTouchDown(StickerView view) {
		for (Object sticker : activity.stickers) {
			((StickerView) sticker).setShowDrawController(sticker == view);
		}
	}
}
