/*
 * Each public method maps a platform to a share_type number and calls share. share then starts
 * CommShareLiveActivity with the config's content, image, link and title as extras.
 */
package os.xiehou360.im.mei.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import os.xiehou360.im.mei.activity.live.CommShareLiveActivity;
import os.xiehou360.im.mei.newincrease.entity.ShareConfigEntity;

/**
 * 分享：把服务器给的分享配置交给分享页 CommShareLiveActivity（share_type 1 微信 2 朋友圈 3 微博 4 QQ），
 * 由它调起对应平台。
 */
public class ShareFactory {

	private Context context;

	public ShareFactory(Context context) {
		this.context = context;
	}

	/** to: "share_friend" 微信好友，"share_pyq" 朋友圈 */
	public void shareWX(ShareConfigEntity share, String to) {
		// Any value other than "share_pyq", null included, gives 1.
		share("share_pyq".equals(to) ? 2 : 1, share);
	}

	public void shareToQQ(ShareConfigEntity share) {
		share(4, share);
	}

	public void shareToWeiBo(ShareConfigEntity share) {
		share(3, share);
	}

	private void share(int shareType, ShareConfigEntity share) {
		Intent it = new Intent(context, CommShareLiveActivity.class);
		it.putExtra("share_type", shareType);
		it.putExtra("share_content", share.getContent());
		it.putExtra("share_image", share.getImgUrl());
		it.putExtra("share_link", share.getUrl());
		it.putExtra("share_title", share.getTitle());
		if (!(context instanceof Activity)) {
			// Needed when the context is not an Activity, for example the application context.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(it);
	}
}
