/*
 * Serializable bean for one sendable emoticon: key, name and image url, all Strings that stay null
 * when absent from the parsed JSON; setters store values as given.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

/**
 * 频道里可发送的表情（Gson由"hemotion"列表解析）
 */
public class Hemotion implements Serializable {
	private static final long serialVersionUID = 1L;
	private String key; // 发送时放在body中的[key]
	private String name;
	private String imgUrl;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

}
