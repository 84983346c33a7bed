/*
 * Single callback through which third-party sign-in code reports its outcome.
 */
package os.android.moauth;

/**
 * 第三方授权结果回调：obj为授权信息(PartnerInfo、OAuthV1，失败时为null)，ob为SDK的会话对象，
 * type为平台(24腾讯微博、25QQ、26新浪微博、27人人)。
 */
public interface IonResult {

	public void callbackActivity(Object obj, Object ob, int type);
}
