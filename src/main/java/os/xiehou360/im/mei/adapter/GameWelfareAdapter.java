/*
 * The same list as GameWealAdapter under another name, with no behaviour added.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;

/**
 * 游戏福利列表：与 GameWealAdapter 是同一个列表（旧版游戏详情页用此名）
 */
public class GameWelfareAdapter extends GameWealAdapter {

	public GameWelfareAdapter(Context context) {
		super(context);
	}
}
