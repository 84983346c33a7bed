/*
 * Holds a chat group's id, name, head, counts, flags, announcement and creator uid, plus its
 * member list, all decoded from one JSON object by parsingInfo. The scalar keys are copied first,
 * then the users array is turned into a new list of UserInfo, each filled by
 * UserInfo.parseUserinfoBasic. decodeGroupInfoDetail runs the same parse.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatGroupInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String chatGroupId;
	private int chatGroupMemberCount;
	private String chatGroupName;
	private int isSuper;
	private int sign;
	private int isNotice;
	private int chatGroupMemberLimit;
	private String chatGroupHead;
	private String userGroupName;
	private int type;
	private String announcement;
	/**
	 * Null until parsingInfo runs with a non-null object; after that it is a fresh list, possibly
	 * empty, that replaces any list given to setUsers.
	 */
	private List<UserInfo> users;
	private String createUid;

	public String getChatGroupId() {
		return chatGroupId;
	}

	public void setChatGroupId(String chatGroupId) {
		this.chatGroupId = chatGroupId;
	}

	public int getChatGroupMemberCount() {
		return chatGroupMemberCount;
	}

	public void setChatGroupMemberCount(int chatGroupMemberCount) {
		this.chatGroupMemberCount = chatGroupMemberCount;
	}

	public String getChatGroupName() {
		return chatGroupName;
	}

	public void setChatGroupName(String chatGroupName) {
		this.chatGroupName = chatGroupName;
	}

	public int getIsSuper() {
		return isSuper;
	}

	public void setIsSuper(int isSuper) {
		this.isSuper = isSuper;
	}

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public int getIsNotice() {
		return isNotice;
	}

	public void setIsNotice(int isNotice) {
		this.isNotice = isNotice;
	}

	public int getChatGroupMemberLimit() {
		return chatGroupMemberLimit;
	}

	public void setChatGroupMemberLimit(int chatGroupMemberLimit) {
		this.chatGroupMemberLimit = chatGroupMemberLimit;
	}

	public String getChatGroupHead() {
		return chatGroupHead;
	}

	public void setChatGroupHead(String chatGroupHead) {
		this.chatGroupHead = chatGroupHead;
	}

	public String getUserGroupName() {
		return userGroupName;
	}

	public void setUserGroupName(String userGroupName) {
		this.userGroupName = userGroupName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public List<UserInfo> getUsers() {
		return users;
	}

	public void setUsers(List<UserInfo> users) {
		this.users = users;
	}

	public String getCreateUid() {
		return createUid;
	}

	public void setCreateUid(String createUid) {
		this.createUid = createUid;
	}

	/**
	 * Copies the scalar fields, with 0 for absent numbers and an empty string for absent text,
	 * then rebuilds users; a null object returns before anything changes.
	 */
	public void parsingInfo(JSONObject json) {
		if (json == null)
			return;
		chatGroupId = json.optString("chatGroupId");
		chatGroupMemberCount = json.optInt("chatGroupMemberCount");
		chatGroupName = json.optString("chatGroupName");
		isSuper = json.optInt("isSuper");
		sign = json.optInt("sign");
		isNotice = json.optInt("isNotice");
		chatGroupMemberLimit = json.optInt("chatGroupMemberLimit");
		chatGroupHead = json.optString("chatGroupHead");
		userGroupName = json.optString("userGroupName");
		type = json.optInt("type");
		announcement = json.optString("announcement");
		createUid = json.optString("createUid");
		// A new list is created on every parse before the array is read, so a response without
		// users yields an empty list rather than keeping the old members.
		users = new ArrayList<UserInfo>();
		JSONArray usersArray = json.optJSONArray("users");
		// optJSONArray gives null when the key is missing or is not an array, and the null test in
		// the loop condition then skips the loop. Example: an array of 3 entries runs i = 0, 1, 2
		// and adds 3 users.
		for (int i = 0; usersArray != null && i < usersArray.length(); i++) {
			UserInfo item = new UserInfo();
			// One UserInfo is added per array slot even when the slot is not a JSON object;
			// optJSONObject then passes null to parseUserinfoBasic, and the list length still
			// matches the array length.
			item.parseUserinfoBasic(usersArray.optJSONObject(i));
			users.add(item);
		}
	}

	/**
	 * Delegates wholly to parsingInfo, so a detail response and a list entry are decoded by the
	 * same rules and reset the same fields.
	 */
	public void decodeGroupInfoDetail(JSONObject json) {
		parsingInfo(json);
	}

}
