/*
 * A friend list for sharing that adds nothing to GameShareAdapter and passes the context straight
 * through.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;

/**
 * 分享给好友的好友列表：与 GameShareAdapter 是同一个列表（旧版游戏分享页用此名）
 */
public class ShareFriendAdapter extends GameShareAdapter {

	public ShareFriendAdapter(Context context) {
		super(context);
	}
}
