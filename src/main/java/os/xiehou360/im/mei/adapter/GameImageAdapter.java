/*
 * The same list as GameIntroImgAdapter under another name, with no behaviour added.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;

/**
 * 游戏介绍图片列表：与 GameIntroImgAdapter 是同一个列表（旧版游戏详情页用此名）
 */
public class GameImageAdapter extends GameIntroImgAdapter {

	public GameImageAdapter(Context context) {
		super(context);
	}
}
