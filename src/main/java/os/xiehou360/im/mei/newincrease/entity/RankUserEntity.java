/*
 * Serializable bean for one ranked user: long uid, name, head and an int value. It has the same
 * shape as CommonUserEntity, except that value replaces abox; absent JSON fields stay 0 or null.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

/**
 * 榜单上的用户与其数值（Gson解析）
 */
public class RankUserEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private long uid;
	private String name;
	private String head;
	private int value; // 榜单数值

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

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

}
