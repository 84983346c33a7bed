/*
 * Serializable bean with a share's title, content, link url and image url, all Strings that stay
 * null when missing from the JSON. Setters store values as given without checks.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

/**
 * 频道分享的内容（Gson解析）
 */
public class ShareConfigEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String content;
	private String url; // 分享的链接
	private String imgUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

}
