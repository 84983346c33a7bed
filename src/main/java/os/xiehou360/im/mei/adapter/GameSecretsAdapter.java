/*
 * The same list as GameSecretAdapter under another name, with no behaviour of its own.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;

/**
 * 游戏秘籍列表：与 GameSecretAdapter 是同一个列表（旧版游戏详情页用此名）
 */
public class GameSecretsAdapter extends GameSecretAdapter {

	public GameSecretsAdapter(Context context) {
		super(context);
	}
}
