/*
 * A setter-filled holder for one list row: a state, a name, a string id, an image url, finished
 * and total counts, award text and a description.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class QuestionAdapter implements Serializable {
	private static final long serialVersionUID = 1L;
	private int state;
	private String name;
	private String id;
	private String imageUrl;
	/**
	 * finishedCount and totalCount are independent ints, and nothing here bounds one by the other,
	 * so a value such as 3 of 5 is stored exactly as set.
	 */
	private int finishedCount;
	private int totalCount;
	private String award;
	private String description;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getFinishedCount() {
		return finishedCount;
	}

	public void setFinishedCount(int finishedCount) {
		this.finishedCount = finishedCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public String getAward() {
		return award;
	}

	public void setAward(String award) {
		this.award = award;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
