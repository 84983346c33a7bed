/*
 * Pairs a question text and an answers string with a user profile: uid, nickname, VIP level,
 * avatar url, gender and age, plus an image url. It has no parser, so every value comes from its
 * setters.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class QuestionEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String nickname;
	private int vipLevel;
	private String avatarUrl;
	private int gender;
	private int age;
	private String imageUrl;
	private String question;
	/**
	 * Answers are held as one string, and no splitting into separate answers is done in this
	 * class.
	 */
	private String answers;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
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

	public String getAnswers() {
		return answers;
	}

	public void setAnswers(String answers) {
		this.answers = answers;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
