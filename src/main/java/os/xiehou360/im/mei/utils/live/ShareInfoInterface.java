/*
 * Callback that hands share details (type, mobile, link, code, URL) to a listener.
 */
package os.xiehou360.im.mei.utils.live;

/**
 * 分享信息回调
 *
 */
public interface ShareInfoInterface {

	public void shareInfo(int type, String mobile, String sharelink, String shareCode, String shareurl);
}
