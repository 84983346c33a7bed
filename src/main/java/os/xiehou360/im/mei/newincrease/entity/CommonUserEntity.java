/*
 * Serializable bean for a user shown in messages and rankings: long uid, name, head and abox.
 * Plain getters and setters store values as given; fields missing from the JSON stay 0 or null.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

/**
 * 消息与榜单中的用户（Gson解析，字段名即JSON的key）
 */
public class CommonUserEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private long uid;
	private String name;
	private String head;
	private int abox; // 头像框

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getAbox() {
		return abox;
	}

	public void setAbox(int abox) {
		this.abox = abox;
	}

}
