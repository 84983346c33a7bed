/*
 * Drives GameShareActivity's friend list on the main thread. Message 1 shows locally stored
 * friends and, if arg1 is 0, starts paging from the server. Page 1 replaces the list; later pages
 * are collected in pages while the next page is requested. An empty page or a 1213 error ends
 * paging by merging the collected pages and saving the whole list in the background. A 5202 answer
 * sends the share messages and confirms.
 */
package os.xiehou360.im.mei.activity;

import android.os.Handler;
import android.os.Message;

import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.GameShareSuccessDialog;

/**
 * 游戏分享页的 handler：1 本地好友读出；52101 好友分页（请求码 1，第一页即换上，其后各页先攒起，直到 1213 结束时并入并存库）
 * 或 game.gameMsg 成功（5202：存发两条消息，从游戏来的给成功框，否则提示）；52102 出错（1203 无好友时清空）
 */
public class ShareMessageHandler extends Handler {
	private GameShareActivity activity;
	private List<UserInfo> pages = new ArrayList<UserInfo>();

	public ShareMessageHandler(GameShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		GameShareActivity a = activity;
		// Every message first closes the refresh header and clears loading, whatever its type.
		a.listView.onRefreshComplete();
		a.setUnloading();
		switch (msg.what) {
		case 1:
			if (msg.obj != null)
				a.selectedFriends = (List) msg.obj;
			showFriends();
			if (msg.arg1 == 0)
				a.requestFriends(1);
			break;
		case GameShareActivity.RESPONSE:
			a.isRequesting = false;
			if (msg.arg1 == 1) {
				List<UserInfo> list = msg.obj instanceof List ? (List<UserInfo>) msg.obj : new ArrayList<UserInfo>();
				if (list.isEmpty()) {
					// 空页即取完（同 1213）
					if (msg.arg2 == 1)
						a.selectedFriends.clear();
					// If page 1 itself is empty, the list was cleared above, so old local friends
					// are not kept.
					endPaging();
				} else if (msg.arg2 == 1) {
					// A new page 1 drops pages collected by an earlier pass that did not finish.
					pages.clear();
					a.selectedFriends = list;
					showFriends();
					a.requestFriends(msg.arg2 + 1);
				} else {
					pages.addAll(list);
					a.requestFriends(msg.arg2 + 1);
				}
			} else if (msg.arg1 == 5202) {
				a.sendShareMessages();
				if (a.fromGame) {
					a.shareSuccessDialog = new GameShareSuccessDialog(a);
					a.shareSuccessDialog.showGameShareSuccessDialog(a.groupClickListener, a.friendClickListener, a.gameName);
				} else {
					XiehouApplication.getInstance().showToast("\u5206\u4eab\u6210\u529f");
				}
			}
			break;
		case GameShareActivity.ERROR_RESPONSE:
			a.isRequesting = false;
			int code = msg.arg1;
			if (msg.arg2 == 1) {
				if (code == 1213) {
					endPaging();
				} else if (code == 1203) {
					a.selectedFriends.clear();
					endPaging();
				}
				// This block runs only when arg2 is 1; with any other arg2 the collected pages are
				// kept.
				pages.clear();
				showFriends();
			}
			// Codes 1203, 1204, 1205 and 1213 are silent; all other errors show their text.
			if (code != 1203 && code != 1204 && code != 1205 && code != 1213)
				XiehouApplication.getInstance().showToast((String) msg.obj);
			break;
		default:
			break;
		}
	}

	/** 取完：攒下的各页并入列表，整表存库 */
	private void endPaging() {
		activity.selectedFriends.addAll(pages);
		pages.clear();
		// A copy is saved, so later changes to selectedFriends on the main thread do not touch the
		// background write.
		save(new ArrayList<UserInfo>(activity.selectedFriends));
		showFriends();
	}

	private void showFriends() {
		activity.adapter.setData(activity.selectedFriends);
		activity.adapter.notifyDataSetChanged();
		activity.updateEmptyView();
	}

	/** 好友表整表换新（后台） */
	private void save(final List<UserInfo> friends) {
		new Thread() {
			@Override
			public void run() {
				// Deleting and then inserting replaces the stored friend table as a whole.
				activity.shareDataStore.deleteMyFriends();
				activity.shareDataStore.insertFriendList(friends);
			}
		}.start();
	}
}
