/*
 * Adds nothing to WechatShareTask: the constructor only passes its arguments on.
 */
package os.xiehou360.im.mei.wxapi;

/**
 * 分享网页到微信，同 WechatShareTask（恋恋发布页所用的名字）。
 */
public class WxShareTask extends WechatShareTask {

	public WxShareTask(WXEntryActivity activity, String titel, String webpageUrl, String description, String img_url) {
		super(activity, titel, webpageUrl, description, img_url);
	}
}
