/*
 * Serializable holder for the publish screen's three share switches and two binding flags, all
 * false by default.
 */
package os.xiehou360.im.mei.activity;

import java.io.Serializable;

/**
 * 发表页的分享选择（QQ空间、新浪微博、微信朋友圈）与两个平台是否已绑定；整个对象存入数据缓存。
 */
public class ShareState implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean shareQzone;
	public boolean shareWeibo;
	public boolean shareWeixin;
	public boolean qzoneBound;
	public boolean weiboBound;
}
