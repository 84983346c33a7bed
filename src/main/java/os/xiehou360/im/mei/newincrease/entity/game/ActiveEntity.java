/*
 * Write-only serializable bean with setters and no getters; Gson reads the private fields
 * directly, so their names, such as loginKey and ver, become the JSON keys.
 */
package os.xiehou360.im.mei.newincrease.entity.game;

import java.io.Serializable;

/**
 * 频道网页游戏激活时交给网页的数据（Gson生成JSON）
 */
public class ActiveEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String type;
	private long uid;
	private String loginKey;
	private String ver; // 客户端版本号

	public void setType(String type) {
		this.type = type;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setLoginKey(String loginKey) {
		this.loginKey = loginKey;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

}
