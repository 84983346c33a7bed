/*
 * Serializable bean for one diary entry, filled by parsingDiaryInfo or set through its setters.
 * The parser overwrites every field from a non-null JSONObject, using 0 or "" for absent keys. It
 * ignores a null one, leaving prior values in place.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MarryDiaryInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int commentCount;
	private String uid;
	private String head;
	private String name;
	private String time;
	private String tag;
	private String content;
	private int age;
	private int gender;
	/**
	 * imagesSmall and imagesBig hold the raw strings as received. Nothing here splits them, unlike
	 * IntegralGood's image lists.
	 */
	private String imagesSmall;
	private String imagesBig;
	/**
	 * Numeric here, unlike the string ids in the other models, so a missing or non-numeric id
	 * parses to 0.
	 */
	private int id;

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getImagesSmall() {
		return imagesSmall;
	}

	public void setImagesSmall(String imagesSmall) {
		this.imagesSmall = imagesSmall;
	}

	public String getImagesBig() {
		return imagesBig;
	}

	public void setImagesBig(String imagesBig) {
		this.imagesBig = imagesBig;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void parsingDiaryInfo(JSONObject json) {
		if (json == null)
			return;
		commentCount = json.optInt("commentCount");
		uid = json.optString("uid");
		head = json.optString("head");
		name = json.optString("name");
		time = json.optString("time");
		tag = json.optString("tag");
		content = json.optString("content");
		// age and gender go through optInt, so a numeric string such as "25" becomes 25 and a
		// missing key becomes 0.
		age = json.optInt("age");
		gender = json.optInt("gender");
		imagesSmall = json.optString("imagesSmall");
		imagesBig = json.optString("imagesBig");
		id = json.optInt("id");
	}

}
