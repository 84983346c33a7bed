/*
 * Holds the state of one talk item as plain fields, each with a getter and a setter. There is no
 * JSON decoding, so every field keeps its Java default (null, 0 or false) until a caller sets it.
 * No setter checks or changes any other field, so callers must keep related values, such as a flag
 * and its counter, in step themselves.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

/**
 * The fixed serialVersionUID lets forms serialized before a field was added still deserialize.
 * Changing a field's type breaks that compatibility.
 */
public class TalkItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * Setting liked does not touch likeCount. A caller that sets liked to true must also raise
	 * likeCount (for example from 4 to 5), or the two will disagree.
	 */
	private boolean liked;
	private int likeCount;
	/**
	 * uid and userId are separate fields; setting one never fills the other. Readers must use the
	 * field that the producer set.
	 */
	private String uid;
	/**
	 * bigImages and smallImages are independent of imageBig and imageSmall further down. Each is
	 * stored exactly as given, with no splitting or validation.
	 */
	private String bigImages;
	private String smallImages;
	private int topicType;
	private String topicName;
	private String topicId;
	private int commentCount;
	private String userId;
	private int loveCount;
	private String replyUid;
	/**
	 * loved and loveCount form a second flag-and-counter pair, distinct from liked and likeCount.
	 * The same rule applies: the caller updates both.
	 */
	private boolean loved;
	private String replyName;
	private int giftCount;
	private String head;
	/**
	 * imageHeight and imageWidth start at 0, so any division by one of them must handle the unset
	 * case.
	 */
	private int imageHeight;
	private int imageWidth;
	private String nickname;
	private int vipType;
	private String atInfo;
	private String content;
	private String time;
	private String replyTo;
	private int vipLevel;
	/**
	 * gender is an int while age is a String. age can be shown as is, but it must be parsed before
	 * any numeric comparison.
	 */
	private int gender;
	private String age;
	/**
	 * authType and auth are two independent ints, and nothing here links them.
	 */
	private int authType;
	private String title;
	private String topicOwner;
	/**
	 * replyId and commentId default to 0, which cannot be told apart from an explicit 0 set by a
	 * caller.
	 */
	private int replyId;
	private String commentName;
	private String commentUid;
	private String imageSmall;
	private String imageBig;
	private String name;
	private int commentId;
	private String atUsers;
	private String replyUser;
	private int auth;
	private String subject;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getBigImages() {
		return bigImages;
	}

	public void setBigImages(String bigImages) {
		this.bigImages = bigImages;
	}

	public String getSmallImages() {
		return smallImages;
	}

	public void setSmallImages(String smallImages) {
		this.smallImages = smallImages;
	}

	public int getTopicType() {
		return topicType;
	}

	public void setTopicType(int topicType) {
		this.topicType = topicType;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getLoveCount() {
		return loveCount;
	}

	public void setLoveCount(int loveCount) {
		this.loveCount = loveCount;
	}

	public String getReplyUid() {
		return replyUid;
	}

	public void setReplyUid(String replyUid) {
		this.replyUid = replyUid;
	}

	public boolean isLoved() {
		return loved;
	}

	public void setLoved(boolean loved) {
		this.loved = loved;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	public int getGiftCount() {
		return giftCount;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getVipType() {
		return vipType;
	}

	public void setVipType(int vipType) {
		this.vipType = vipType;
	}

	public String getAtInfo() {
		return atInfo;
	}

	public void setAtInfo(String atInfo) {
		this.atInfo = atInfo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getReplyTo() {
		return replyTo;
	}

	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public int getAuthType() {
		return authType;
	}

	public void setAuthType(int authType) {
		this.authType = authType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTopicOwner() {
		return topicOwner;
	}

	public void setTopicOwner(String topicOwner) {
		this.topicOwner = topicOwner;
	}

	public int getReplyId() {
		return replyId;
	}

	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}

	public String getCommentName() {
		return commentName;
	}

	public void setCommentName(String commentName) {
		this.commentName = commentName;
	}

	public String getCommentUid() {
		return commentUid;
	}

	public void setCommentUid(String commentUid) {
		this.commentUid = commentUid;
	}

	public String getImageSmall() {
		return imageSmall;
	}

	public void setImageSmall(String imageSmall) {
		this.imageSmall = imageSmall;
	}

	public String getImageBig() {
		return imageBig;
	}

	public void setImageBig(String imageBig) {
		this.imageBig = imageBig;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public String getAtUsers() {
		return atUsers;
	}

	public void setAtUsers(String atUsers) {
		this.atUsers = atUsers;
	}

	public String getReplyUser() {
		return replyUser;
	}

	public void setReplyUser(String replyUser) {
		this.replyUser = replyUser;
	}

	public int getAuth() {
		return auth;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

}
