/*
 * Carries one user record linked to a teacher: the user's uid, name and head, and the teacher's
 * uid, head and name. It also holds two prices, two cost types, a finish ratio and a progress
 * value. parsingPractice fills every field from one JSON object in a single pass, and the setters
 * let a record be built or edited by hand. Being Serializable, a whole record can be passed
 * between components.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MasterInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int priceExpulsion;
	private String uid;
	private int finishRatio;
	private int priceimmediately;
	private String name;
	private String head;
	/**
	 * Spelled techaerUid here and in the JSON key read by parsingPractice, so renaming only one
	 * side breaks the mapping.
	 */
	private String techaerUid;
	private String teacherHead;
	private String teacherName;
	private int teacherApproveCostType;
	private int costType;
	private int progress;

	public int getPriceExpulsion() {
		return priceExpulsion;
	}

	public void setPriceExpulsion(int priceExpulsion) {
		this.priceExpulsion = priceExpulsion;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getFinishRatio() {
		return finishRatio;
	}

	public void setFinishRatio(int finishRatio) {
		this.finishRatio = finishRatio;
	}

	public int getPriceimmediately() {
		return priceimmediately;
	}

	public void setPriceimmediately(int priceimmediately) {
		this.priceimmediately = priceimmediately;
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

	public String getTechaerUid() {
		return techaerUid;
	}

	public void setTechaerUid(String techaerUid) {
		this.techaerUid = techaerUid;
	}

	public String getTeacherHead() {
		return teacherHead;
	}

	public void setTeacherHead(String teacherHead) {
		this.teacherHead = teacherHead;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public int getTeacherApproveCostType() {
		return teacherApproveCostType;
	}

	public void setTeacherApproveCostType(int teacherApproveCostType) {
		this.teacherApproveCostType = teacherApproveCostType;
	}

	public int getCostType() {
		return costType;
	}

	public void setCostType(int costType) {
		this.costType = costType;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * Reads each key with optInt or optString, so absent or wrongly typed values become 0 or an
	 * empty string instead of throwing. A null object returns before any field changes.
	 */
	public void parsingPractice(JSONObject json) {
		if (json == null)
			return;
		priceExpulsion = json.optInt("priceExpulsion");
		uid = json.optString("uid");
		finishRatio = json.optInt("finishRatio");
		// The key is all lower case after "price", matching the field and accessor names, unlike
		// the camel-cased priceExpulsion.
		priceimmediately = json.optInt("priceimmediately");
		name = json.optString("name");
		head = json.optString("head");
		techaerUid = json.optString("techaerUid");
		teacherHead = json.optString("teacherHead");
		teacherName = json.optString("teacherName");
		teacherApproveCostType = json.optInt("teacherApproveCostType");
		costType = json.optInt("costType");
		progress = json.optInt("progress");
	}

}
