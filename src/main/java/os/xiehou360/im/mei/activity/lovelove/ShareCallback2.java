/*
 * Works like the new-mode share menu but for the older detail screen, passing isSurprise to each
 * share method. WeChat and moments share one call, and any other id only closes the popup.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.view.View;

import os.xiehou360.im.mei.R;

/** 详情（旧版）分享菜单的一项；isSurprise 为炫耀结果，否则为分享题目 */
class ShareCallback2 implements View.OnClickListener {
	private final LoveLoveAllInfoActivity activity;
	private final boolean isSurprise;

	ShareCallback2(LoveLoveAllInfoActivity activity, boolean isSurprise) {
		this.activity = activity;
		this.isSurprise = isSurprise;
	}

	@Override
	public void onClick(View v) {
		activity.sharePopup.dismiss();
		switch (v.getId()) {
		case R.id.tv_ll_wechat:
		case R.id.tv_ll_pyq:
			activity.shareToWeChat(isSurprise);
			break;
		case R.id.tv_ll_weibo:
			activity.shareToWeibo(isSurprise);
			break;
		case R.id.tv_ll_qq:
			activity.shareToQq(isSurprise);
			break;
		}
	}
}
