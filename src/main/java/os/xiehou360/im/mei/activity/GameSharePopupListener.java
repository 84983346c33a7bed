/*
 * Click handler for every item of the game detail share popup. The popup is always dismissed
 * first, then the clicked view's id selects which share method on GameInfoActivity runs.
 */
package os.xiehou360.im.mei.activity;

import android.view.View;

import os.xiehou360.im.mei.R;

/**
 * 游戏详情分享弹窗的各项：好友、微信、朋友圈、微博、QQ空间（分享类型 1..4）
 */
public class GameSharePopupListener implements View.OnClickListener {
	private GameInfoActivity activity;

	public GameSharePopupListener(GameInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sharePopup.dismiss();
		// Any id not listed only dismisses the popup.
		switch (v.getId()) {
		case R.id.tv_ll_friend:
			activity.shareGame();
			break;
		case R.id.tv_ll_wechat:
			activity.shareTypeOne();
			break;
		case R.id.tv_ll_pyq:
			activity.shareTypeTwo();
			break;
		case R.id.tv_ll_weibo:
			activity.shareWithAward();
			break;
		case R.id.tv_ll_qq:
			activity.shareEmptyContent();
			break;
		default:
			break;
		}
	}
}
