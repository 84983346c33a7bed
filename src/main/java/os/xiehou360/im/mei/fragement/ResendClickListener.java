/*
 * Holds the failed broadcast with its list position and top flag until the user confirms, then
 * closes the dialog and asks the bottom bar to resend it.
 */
package os.xiehou360.im.mei.fragement;

import android.view.View;

import com.cn.nortenex.andengine.model.FriendDinamic;

/**
 * 确认重发失败的广播：关掉对话框，由底部栏按原位置重发
 */
class ResendClickListener implements View.OnClickListener {
	private final SquareFragment fragment;
	/**
	 * Fixed when the dialog's listener is built, so later changes to the list do not change which
	 * position is used.
	 */
	private final int position;
	private final boolean top;
	private final FriendDinamic broadcast;

	ResendClickListener(SquareFragment fragment, int position, boolean top, FriendDinamic broadcast) {
		this.fragment = fragment;
		this.position = position;
		this.top = top;
		this.broadcast = broadcast;
	}

	@Override
	public void onClick(View v) {
		if (fragment.dialog != null) {
			fragment.dialog.dismiss();
		}
		fragment.bottomView.resend(position, top, broadcast, -1);
	}
}
