/*
 * Acts on the broadcast whose menu was opened. It closes the list dialog and builds a UserInfo
 * with the author's uid, name and head. Then, by row, it opens a profile, adds a mention, opens
 * gift sending or asks the user to confirm a report.
 */
package os.xiehou360.im.mei.fragement;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.FriendDinamic;
import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.activity.GiftSendActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;

/**
 * 广播的操作菜单（menuItems）：0 查看资料，1 @广播，2 送礼物，3 举报广播
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	private final SquareFragment fragment;
	private final FriendDinamic broadcast;

	ItemClickListener(SquareFragment fragment, FriendDinamic broadcast) {
		this.fragment = fragment;
		this.broadcast = broadcast;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.listDialog.dismiss();
		UserInfo userInfo = new UserInfo();
		userInfo.setUid(broadcast.getUid());
		userInfo.setName(broadcast.getName());
		userInfo.setHead(broadcast.getHead());
		switch (position) {
		case 0:
			// Compares the author's uid with the stored Uid of the signed-in user; a null uid goes
			// to the other-user page.
			if (broadcast.getUid() != null
					&& broadcast.getUid().equals(SharedPreEditor.getUserInfo(fragment.getActivity(), "Uid"))) {
				fragment.startActivity(new Intent(fragment.getActivity(), UserInfoSelfActivity.class));
			} else {
				Intent it = new Intent(fragment.getActivity(), UserInfoOtherActivity.class);
				it.putExtra("userInfo", userInfo);
				it.putExtra("greet_from", 2);
				fragment.startActivity(it);
			}
			break;
		case 1:
			fragment.addMention(userInfo);
			break;
		case 2:
			// Passes the author's fields one by one rather than the UserInfo; dis is sent empty
			// and other_msg false.
			Intent it = new Intent(fragment.getActivity(), GiftSendActivity.class);
			it.putExtra("uid", broadcast.getUid());
			it.putExtra("name", broadcast.getName());
			it.putExtra("dis", "");
			it.putExtra("head", broadcast.getHead());
			it.putExtra("other_msg", false);
			fragment.startActivity(it);
			break;
		case 3:
			// The report goes out only if the user confirms; the listener from createClickListener
			// carries the broadcast.
			SquareFragment.showConfirmDialog(fragment, "\u786e\u5b9a\u8981\u4e3e\u62a5\u8be5\u5e7f\u64ad\u5417\uff1f", "\u4e3e\u62a5\u5e7f\u64ad",
					SquareFragment.createClickListener(fragment, broadcast));
			break;
		// Positions beyond 3 only close the dialog.
		default:
			break;
		}
	}
}
