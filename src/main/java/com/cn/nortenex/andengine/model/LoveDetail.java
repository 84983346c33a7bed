/*
 * Plain Serializable bean for one guessing entry's detail view. It shares id, uid, question,
 * imageUrl, status and commentCount with GuessInfo, and adds answers, rightAnswer, myAnswer,
 * originalImageUrl, gender, age and vipType. It has no parsing or logic: values come only through
 * setters, and strings stay null and ints stay 0 until set.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class LoveDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Held as a String, as in GuessInfo, so compare it by equals on its text form rather than as
	 * an int code.
	 */
	private String status;
	private String imageUrl;
	private String uid;
	private int commentCount;
	private int vipType;
	private String question;
	private String id;
	/**
	 * Separate from imageUrl; setting one never fills the other.
	 */
	private String originalImageUrl;
	private String title;
	private String nickName;
	private String headUrl;
	private int gender;
	/**
	 * age is an int here, while GiftInfo keeps age as a String.
	 */
	private int age;
	private String createTime;
	/**
	 * answers, rightAnswer and myAnswer are plain strings. Nothing here splits answers or compares
	 * myAnswer with rightAnswer; that decision belongs to the caller.
	 */
	private String answers;
	private String rightAnswer;
	private String myAnswer;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getVipType() {
		return vipType;
	}

	public void setVipType(int vipType) {
		this.vipType = vipType;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOriginalImageUrl() {
		return originalImageUrl;
	}

	public void setOriginalImageUrl(String originalImageUrl) {
		this.originalImageUrl = originalImageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getAnswers() {
		return answers;
	}

	public void setAnswers(String answers) {
		this.answers = answers;
	}

	public String getRightAnswer() {
		return rightAnswer;
	}

	public void setRightAnswer(String rightAnswer) {
		this.rightAnswer = rightAnswer;
	}

	public String getMyAnswer() {
		return myAnswer;
	}

	public void setMyAnswer(String myAnswer) {
		this.myAnswer = myAnswer;
	}

}
