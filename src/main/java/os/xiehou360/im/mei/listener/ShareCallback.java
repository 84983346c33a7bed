/*
 * No defaults here, so an implementer must supply all three callbacks, each given the platform
 * type.
 */
package os.xiehou360.im.mei.listener;

/**
 * 分享流程的回调(分享页面实现，AlinWXEntryActivity的share/startShare传入)：平台已授权可分享、分享成功、分享失败。
 * type: 1 QQ空间, 2 新浪微博, 3 微信。与OnBindOkItr的OnBindOk/OnShareOk/OnShareFail一一对应。
 */
public interface ShareCallback {
	public void onShareBound(int type);
	public void onShareSuccess(int type);
	public void onShareFail(int type);
}
