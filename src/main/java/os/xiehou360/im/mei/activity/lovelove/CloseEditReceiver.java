/*
 * Finishes the sticker screen on broadcast, reusing CloseReceiver's behaviour unchanged.
 */
package os.xiehou360.im.mei.activity.lovelove;

/** 发布了（close_img_edit_love_love）：关掉贴纸界面 */
class CloseEditReceiver extends CloseReceiver {

	CloseEditReceiver(LoveLoveStickerActivity activity) {
		super(activity);
	}
}
