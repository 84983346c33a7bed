/*
 * Handles a click in the share screen's friend list. It maps the row to selectedFriends and
 * records that user and uid as the recipient. It then opens a new GameShareDialog wired to the
 * activity's cancel and confirm listeners, which carry the send forward.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.widget.GameShareDialog;

/**
 * 好友列表点一人：记下收件人，问是否分享给他（列表有头，位置减一）
 */
public class FriendItemListener implements AdapterView.OnItemClickListener {
	private GameShareActivity activity;

	public FriendItemListener(GameShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is the list header, so position 1 maps to friend 0. The header and any
		// out-of-range row return without effect.
		int index = position - 1;
		if (index < 0 || index >= activity.selectedFriends.size())
			return;
		activity.currentUser = (UserInfo) activity.selectedFriends.get(index);
		activity.toUid = activity.currentUser.getUid();
		activity.shareDialog = new GameShareDialog(activity);
		activity.shareDialog.showShare(activity.title, activity.content, activity.icon,
				activity.cancelClickListener, activity.confirmClickListener);
	}
}
