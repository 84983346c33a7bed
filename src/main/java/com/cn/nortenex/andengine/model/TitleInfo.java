/*
 * Holds one title or badge entry, filled by one of four parse methods that each map a different
 * server JSON shape onto the same fields through the setters. The list and detail shapes use the
 * keys "status", "titleName" and "titleCode", while the certificate and marriage shapes use
 * "state", "name" and "code". Fields a parser does not read keep their earlier values, so mixing
 * parsers on one instance mixes data from both shapes.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 勋章信息
 */
public class TitleInfo  implements Serializable{

	/**
	 * Six int codes numbered 1 to 6, held as public fields on each instance; titleState stores the
	 * raw server int, which callers can compare against them.
	 */
	public int STATE_USEING = 1;
	public int STATE_STOP=2;
	public int STATE_ENABLE=3;
	public int STATE_UPGRADE=4;
	public int STATE_DISABLE=5;
	public int STATE_UNUNPGRADE=6;
	private String titleName;
	private String titleImage, titleConditionDec, titleRewardDec, progress,titleImageGray;
	private int titleState;
	/**
	 * None of the parsers writes index; it changes only through setIndex.
	 */
	private int titleCode,titleType,titleLevel,index;
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getTitleRewardDec() {
		return titleRewardDec;
	}

	public void setTitleRewardDec(String titleRewardDec) {
		this.titleRewardDec = titleRewardDec;
	}

	public String getTitleConditionDec() {
		return titleConditionDec;
	}

	public void setTitleConditionDec(String titleConditionDec) {
		this.titleConditionDec = titleConditionDec;
	}

	
	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	
	public int getTitleCode() {
		return titleCode;
	}

	public void setTitleCode(int titleCode) {
		this.titleCode = titleCode;
	}
	
	
	public int getTitleLevel() {
		return titleLevel;
	}

	public void setTitleLevel(int titleLevel) {
		this.titleLevel = titleLevel;
	}

	public String getTitleImageGray() {
		return titleImageGray;
	}

	public void setTitleImageGray(String titleImageGray) {
		this.titleImageGray = titleImageGray;
	}

	
	public int getTitleType() {
		return titleType;
	}

	public void setTitleType(int titleType) {
		this.titleType = titleType;
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public String getTitleImage() {
		return titleImage;
	}

	public void setTitleImage(String titleImage) {
		this.titleImage = titleImage;
	}

	public int getTitleState() {
		return titleState;
	}

	public void setTitleState(int titleState) {
		this.titleState = titleState;
	}
	
	
	
	/**
	 * Fills the short list form: icon, state, type, name and code. Missing ints become 0 and
	 * missing strings become "".
	 */
	public void parsingTitleList(JSONObject jsonObject){
		setTitleImage(jsonObject.optString("icon"));
		setTitleState(jsonObject.optInt("status"));
		setTitleType(jsonObject.optInt("type"));
		setTitleName(jsonObject.optString("titleName"));
		setTitleCode(jsonObject.optInt("titleCode"));
	}
	
	/**
	 * Fills the detail form: the condition text from "detail", the progress text from
	 * "processString", the reward text from "rewardString", and the level. titleType is not
	 * touched.
	 */
	public void parsingTitleDetail(JSONObject jsonObject){
		setTitleConditionDec(jsonObject.optString("detail"));
		setTitleImage(jsonObject.optString("icon"));
		setTitleLevel(jsonObject.optInt("level"));
		setProgress(jsonObject.optString("processString"));
		setTitleRewardDec(jsonObject.optString("rewardString"));
		setTitleState(jsonObject.optInt("status"));
		setTitleCode(jsonObject.optInt("titleCode"));
		setTitleName(jsonObject.optString("titleName"));
	}
	
	/**
	 * In this shape "iconBig" goes into titleImageGray and "des" is stored as the reward
	 * description.
	 */
	public void parsingCerticateInfo(JSONObject jsonObject){
		setTitleImage(jsonObject.optString("icon"));
		setTitleState(jsonObject.optInt("state"));
		setTitleName(jsonObject.optString("name"));
		setTitleCode(jsonObject.optInt("code"));
		setTitleRewardDec(jsonObject.optString("des"));
		setTitleImageGray(jsonObject.optString("iconBig"));
	}
	
	/**
	 * Here "des" fills the condition text instead, and the reward text is built from the int
	 * "value".
	 */
	public void parsingMarryTitleInfo(JSONObject jsonObject){
		setTitleCode(jsonObject.optInt("code"));
		setTitleState(jsonObject.optInt("state"));
		setTitleName(jsonObject.optString("name"));
		setTitleImage(jsonObject.optString("icon"));
		setTitleImageGray(jsonObject.optString("iconBig"));
		setTitleConditionDec(jsonObject.optString("des"));
		// For example, {"value":520} gives "520亲密值", and a missing or non-numeric value gives
		// "0亲密值".
		setTitleRewardDec(new StringBuilder().append(jsonObject.optInt("value")).append("亲密值").toString());
	}
	

}
