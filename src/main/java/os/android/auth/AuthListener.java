package os.android.auth;

import os.android.moauth.IonResult;

/**
 * 第三方授权结果（同 IonResult）：result 为 AuthResult（失败时为 null），what 为平台（25 QQ、26 新浪微博）。
 */
public interface AuthListener extends IonResult {

	void onAuthComplete(Object result, Object extra, int what);

	@Override
	public default void callbackActivity(Object obj, Object ob, int type) {
		onAuthComplete(AuthResult.from(obj), ob, type);
	}
}
