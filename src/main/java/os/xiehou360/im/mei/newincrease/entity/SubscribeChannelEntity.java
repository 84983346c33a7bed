/*
 * Serializable bean for a channel identity change: an int identity type and a prompt text, each 0
 * or null when missing from the JSON.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

/**
 * 频道独享消息20026：身份变化与提示（Gson解析）
 */
public class SubscribeChannelEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int idType; // 在频道中的身份
	private String msg; // 提示

	public int getIdType() {
		return idType;
	}

	public void setIdType(int idType) {
		this.idType = idType;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
