/*
 * Handles the operation menu of the older detail screen. Entry 0 shares; any other entry asks for
 * confirmation before deleting.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import os.xiehou360.im.mei.R;

/** 详情（旧版）的操作菜单：第 0 项分享发布的题，第 1 项删除（先确认） */
class ListDialogItemListener implements AdapterView.OnItemClickListener {
	private final LoveLoveAllInfoActivity activity;

	ListDialogItemListener(LoveLoveAllInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.listDialog.dismiss();
		if (position == 0) {
			// A new share popup is built on each tap and kept on the activity. It is anchored to
			// the share button at the bottom centre.
			activity.sharePopup = new ShareDialog(activity, new ShareCallback2(activity, false), "");
			activity.sharePopup.showAtLocation(activity.findViewById(R.id.btn_share),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			activity.confirmDelete();
		}
	}
}
