/*
 * Serializable bean for one channel banner: image url, link url and a pop flag. Values are stored
 * as given; a field missing from the JSON is left null or 0, so pop then does not read as 1.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

/**
 * 频道banner（Gson解析）
 */
public class ChannelBannerEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String imgUrl;
	private String linkUrl;
	private int pop; // 1为弹窗打开链接

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public int getPop() {
		return pop;
	}

	public void setPop(int pop) {
		this.pop = pop;
	}

}
