/*
 * Adapts the raw IonResult callback to onComplete, copying a PartnerInfo into an OAuthResult.
 */
package os.android.oauth;

import os.android.moauth.IonResult;
import os.android.moauth.PartnerInfo;

/**
 * 第三方授权结果（同 IonResult）：result 为 OAuthResult（失败时为 null），how 为平台（25 QQ、26 新浪微博）。
 */
public interface OAuthListener extends IonResult {

	void onComplete(Object result, Object extra, int how);

	@Override
	public default void callbackActivity(Object obj, Object ob, int type) {
		// Stays null for anything that is not a PartnerInfo, including null.
		OAuthResult result = null;
		if (obj instanceof PartnerInfo) {
			PartnerInfo info = (PartnerInfo) obj;
			result = new OAuthResult();
			result.setAccessToken(info.getToken());
			result.setExpiresIn(info.getExpires_in());
			result.setOpenId(info.getOpenid());
		}
		// The session object and platform code pass through unchanged.
		onComplete(result, ob, type);
	}
}
