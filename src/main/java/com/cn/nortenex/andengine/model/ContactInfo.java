/*
 * Holds an address-book entry plus the matched account's name, head, relation and uid; most fields
 * are public and written directly, while uid goes through accessors.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

/**
 * 通讯录中的联系人；排序时未添加的排在已添加的前面
 */
public class ContactInfo implements Serializable, Comparable<ContactInfo> {
	private static final long serialVersionUID = 1L;
	public String name;
	public String phone;
	public boolean hasPhoto;
	public long contactId;
	public boolean added; // 是否已添加为好友
	public String accountName; // 号码所属账号的名字、头像和我与他的关系（匹配答复的name、head、value）
	public String head;
	public int relation;
	private String uid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * False whenever this uid is null, even if the argument is null too; the match is an exact,
	 * case-sensitive string comparison.
	 */
	public boolean isSameUid(String uid) {
		return this.uid != null && this.uid.equals(uid);
	}

	/**
	 * Copies only name, phone, hasPhoto and added; contactId, accountName, head, relation and uid
	 * keep their current values.
	 */
	public void update(ContactInfo info) {
		name = info.name;
		phone = info.phone;
		hasPhoto = info.hasPhoto;
		added = info.added;
	}

	@Override
	public int compareTo(ContactInfo another) {
		// Equal added flags compare as 0, so a stable sort keeps their earlier order.
		if (added == another.added)
			return 0;
		return added ? 1 : -1;
	}
}
