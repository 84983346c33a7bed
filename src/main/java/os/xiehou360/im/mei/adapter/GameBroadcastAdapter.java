/*
 * The same list as GameBroadAdapter under another name, with no behaviour added.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;

/**
 * 游戏广播列表：与 GameBroadAdapter 是同一个列表（旧版游戏详情页用此名）
 */
public class GameBroadcastAdapter extends GameBroadAdapter {

	public GameBroadcastAdapter(Context context) {
		super(context);
	}
}
