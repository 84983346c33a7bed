/*
 * Game detail's share popup; it passes the context and the item click listener straight to
 * GameSharePopupWindow and adds nothing.
 */
package os.xiehou360.im.mei.activity;

import android.content.Context;
import android.view.View;

import os.xiehou360.im.mei.activity.game.GameSharePopupWindow;

/**
 * 游戏详情的分享弹窗：与 activity/game 的 GameSharePopupWindow 是同一个窗口
 */
public class SharePopupWindow extends GameSharePopupWindow {

	public SharePopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context, itemsOnClick);
	}
}
