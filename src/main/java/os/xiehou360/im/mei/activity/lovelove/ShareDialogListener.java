/*
 * Sends a tap in the share menu to the detail screen's matching share method, after first closing
 * the menu through the activity's shareDialog field.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;

import os.xiehou360.im.mei.R;

/** 旧版详情分享菜单的一项：微信或朋友圈、微博、QQ */
class ShareDialogListener implements View.OnClickListener {
	private final LoveLoveDetailActivity activity;

	ShareDialogListener(LoveLoveDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.shareDialog.dismiss();
		switch (v.getId()) {
		case R.id.tv_ll_wechat:
		// Wechat and moments use the same call, so both ids fall through to shareToWeixin.
		case R.id.tv_ll_pyq:
			activity.shareToWeixin();
			break;
		case R.id.tv_ll_weibo:
			activity.shareToWeibo();
			break;
		case R.id.tv_ll_qq:
			activity.shareToQq();
			break;
		}
	}
}
