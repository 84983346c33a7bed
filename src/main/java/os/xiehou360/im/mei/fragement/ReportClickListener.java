/*
 * Confirm handler for reporting a broadcast: it closes the dialog, then passes the broadcast's id,
 * body and reason to SquareFragment.openChat.
 */
package os.xiehou360.im.mei.fragement;

import android.view.View;

import com.cn.nortenex.andengine.model.FriendDinamic;

import os.xiehou360.im.mei.utils.Commtool;

/**
 * 确认举报广播：关掉对话框，发举报请求（1704，原因 5 同广场页）
 */
class ReportClickListener implements View.OnClickListener {
	private final SquareFragment fragment;
	private final FriendDinamic broadcast;

	ReportClickListener(SquareFragment fragment, FriendDinamic broadcast) {
		this.fragment = fragment;
		this.broadcast = broadcast;
	}

	@Override
	public void onClick(View v) {
		if (fragment.dialog != null) {
			fragment.dialog.dismiss();
		}
		// A non-numeric id is sent as 0.
		int id = Commtool.isNumeric(broadcast.getId()) ? Integer.parseInt(broadcast.getId()) : 0;
		SquareFragment.openChat(fragment, id, broadcast.getBody(), 5);
	}
}
