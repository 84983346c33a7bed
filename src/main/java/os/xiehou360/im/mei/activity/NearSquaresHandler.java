/*
 * Applies the nearby broadcast screen's results on the main thread. A page load replaces the whole
 * list and scrolls to the newest entry, while older broadcasts are put in front of the current
 * list. Load results, and failures during a request, run finishLoad, which clears isRequesting,
 * closes the progress dialog and ends the pull refresh.
 */
package os.xiehou360.im.mei.activity;

import android.os.Handler;
import android.os.Message;

import com.cn.nortenex.andengine.model.BroadcastEntity;

import java.util.List;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 附近广播页的消息：1710/1712 一页广播，1711 更早的广播，1709 发出的广播已送达，100000/100001 请求失败，
 * 3 收起键盘后打开表情，123 滚到最新
 */
class NearSquaresHandler extends Handler {
	private NearSquaresActivity activity;

	NearSquaresHandler(NearSquaresActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 3:
			activity.showOperationPanel();
			break;
		case 123:
			activity.scrollToBottom();
			break;
		case 1710:
		case 1712:
			finishLoad();
			activity.messages.clear();
			activity.messages.addAll((List) msg.obj);
			activity.refreshList();
			activity.scrollToBottom();
			break;
		case 1711: {
			finishLoad();
			List older = (List) msg.obj;
			// An empty older page leaves the list unchanged and tells the user there is nothing
			// more.
			if (older.size() == 0) {
				XiehouApplication.getInstance().showToast("没有更多广播");
			} else {
				activity.messages.addAll(0, older);
				activity.refreshList();
				// Selecting the last inserted entry keeps the rows seen before just below it. For
				// example, 5 older entries select row 4.
				activity.chatListView.setSelection(older.size() - 1);
			}
			break;
		}
		case 1709:
			// arg1 is the row index of the sent broadcast, and that row becomes state 0 only if it
			// is still sending.
			setSendState(msg.arg1, 0);
			break;
		case 100000:
		case 100001:
			// isRequesting tells a failed load apart from a failed send.
			if (activity.isRequesting) {
				finishLoad();
			} else {
				// 发广播失败：还在发送中的标为失败，可点了重发
				for (int i = 0; i < activity.messages.size(); i++) {
					// Each row still in state 1 becomes 2, because setSendState leaves rows in any
					// other state alone.
					setSendState(i, 2);
				}
			}
			if (msg.obj != null) {
				XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
			}
			break;
		}
	}

	private void finishLoad() {
		activity.isRequesting = false;
		activity.dismissProgressDialog();
		activity.chatListView.refreshComplete();
	}

	/** 只改还在发送中（1）的那条 */
	private void setSendState(int position, int state) {
		// Indexes outside the list, including -1, are ignored, and the list is redrawn only when a
		// row actually changes.
		if (position > -1 && position < activity.messages.size()
				&& ((BroadcastEntity) activity.messages.get(position)).getSendState() == 1) {
			((BroadcastEntity) activity.messages.get(position)).setSendState(state);
			activity.refreshList();
		}
	}
}
