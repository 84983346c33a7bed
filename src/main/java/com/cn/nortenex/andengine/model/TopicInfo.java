/*
 * Serializable bean for a topic. It holds ids (id, topicId); names and texts (name, topicName,
 * title, intro, introduce, rule, assistText); master and member details; image strings; status,
 * type and counters; and a selected flag. It has no parsing, so callers fill it through the
 * setters. getJoinState and setJoinState read and write memberRole, so the two accessor pairs
 * share one field.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class TopicInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * name, topicName and title are three separate strings, and setting one leaves the others
	 * unchanged. Code that shows a topic's name must read the field its producer filled.
	 */
	private String name;
	private String id;
	private int memberRole;
	private int memberCount;
	private String introduce;
	private String masterHead;
	private String masterId;
	private String masterName;
	/**
	 * memberHeads and imageUrls are single strings, kept exactly as given with no splitting.
	 */
	private String memberHeads;
	private String cover;
	private String topicId;
	private String intro;
	private String iconUrl;
	private String imageUrl;
	private int status;
	private String rule;
	private String assistText;
	private String title;
	private int awardCount;
	private String topicName;
	private String imageUrls;
	/**
	 * selected starts false and changes only through setSelected. It is not transient, so it is
	 * serialized along with the other fields.
	 */
	private boolean selected;
	private int type;
	/**
	 * newCount, awardCount and memberCount default to 0, which cannot be told apart from an
	 * explicit zero.
	 */
	private int newCount;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getMemberRole() {
		return memberRole;
	}

	public void setMemberRole(int memberRole) {
		this.memberRole = memberRole;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getMasterHead() {
		return masterHead;
	}

	public void setMasterHead(String masterHead) {
		this.masterHead = masterHead;
	}

	public String getMasterId() {
		return masterId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	public String getMasterName() {
		return masterName;
	}

	public void setMasterName(String masterName) {
		this.masterName = masterName;
	}

	public String getMemberHeads() {
		return memberHeads;
	}

	public void setMemberHeads(String memberHeads) {
		this.memberHeads = memberHeads;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	/** 加入状态即成员身份（0未加入/1成员/2主持人）：话题页与话题信息页互传的是同一个值 */
	public int getJoinState() {
		return memberRole;
	}

	public void setJoinState(int joinState) {
		// Writing here changes memberRole: after setJoinState(2), getMemberRole() returns 2. A
		// later setMemberRole(0) makes getJoinState() return 0.
		this.memberRole = joinState;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getAssistText() {
		return assistText;
	}

	public void setAssistText(String assistText) {
		this.assistText = assistText;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAwardCount() {
		return awardCount;
	}

	public void setAwardCount(int awardCount) {
		this.awardCount = awardCount;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(String imageUrls) {
		this.imageUrls = imageUrls;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getNewCount() {
		return newCount;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}

}
