/*
 * Wraps one TalkSharePopupWindow for the lovelove screens: the activity, listener and text go
 * straight to that popup, and both showAtLocation and dismiss forward their calls to that same
 * instance unchanged.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.app.Activity;
import android.view.View;

import os.xiehou360.im.mei.activity.talk.TalkSharePopupWindow;

/** 恋恋的分享菜单：微信、朋友圈、微博、QQ 四项与取消（话题的分享弹窗），点一项交给 listener */
class ShareDialog {
	private final TalkSharePopupWindow popup;

	ShareDialog(Activity activity, View.OnClickListener listener, String text) {
		popup = new TalkSharePopupWindow(activity, listener, text);
	}

	void showAtLocation(View parent, int gravity, int x, int y) {
		popup.showAtLocation(parent, gravity, x, y);
	}

	void dismiss() {
		popup.dismiss();
	}
}
