/*
 * Plain Serializable bean for one guessing-list entry. It has no parsing method, so every value
 * comes through its setters, and GuessEntity subclasses it without adding members. Strings stay
 * null until set, commentCount starts at 0 and deletable starts at false.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

/**
 * 恋恋（猜猜）列表的一项：发布者、图片、问题，以及当前用户的答题状态与评论数。
 */
public class GuessInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String uid;
	private String nickName;
	private String headUrl;
	/**
	 * imageUrl and image are separate fields; setting one leaves the other untouched, so callers
	 * must choose the one they read.
	 */
	private String imageUrl;
	private String question;
	/** 当前用户对此题的状态（"0" 未答，"1" 答对，"-1" 答错 ...，同 LoveDetail） */
	private String status;
	/**
	 * Stored exactly as given; nothing here keeps it in step with an actual comment list, so
	 * adding a comment elsewhere does not change it.
	 */
	private int commentCount;
	private String createTime;
	private String title;
	private String content;
	private String image;
	/**
	 * Defaults to false, so an entry counts as non-deletable unless something explicitly calls
	 * setDeletable(true).
	 */
	private boolean deletable;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public boolean isDeletable() {
		return deletable;
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

}
