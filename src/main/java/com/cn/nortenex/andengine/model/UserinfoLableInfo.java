/*
 * Holds one profile label parsed from JSON: its name, icon, notice, target code and reminder text.
 * parsingInfo overwrites all five fields on every call. A missing key therefore gives an empty
 * string, or 0 for the target, rather than keeping an earlier value.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class UserinfoLableInfo implements Serializable {
	private String labelName;//label的名称
	private String labelIcon;//label的图片
	private String labelNotice;                   //标签描述
	private int labelTarget; //标签对应的业务功能码
	private String labelRemind;//标签提醒
	
	public String getLabelName() {
		return labelName;
	}
	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}
	public String getLabelIcon() {
		return labelIcon;
	}
	public void setLabelIcon(String labelIcon) {
		this.labelIcon = labelIcon;
	}
	public String getLabelNotice() {
		return labelNotice;
	}
	public void setLabelNotice(String labelNotice) {
		this.labelNotice = labelNotice;
	}
	public int getLabelTarget() {
		return labelTarget;
	}
	public void setLabelTarget(int labelTarget) {
		this.labelTarget = labelTarget;
	}
	public String getLabelRemind() {
		return labelRemind;
	}
	public void setLabelRemind(String labelRemind) {
		this.labelRemind = labelRemind;
	}
	/**
	 * jsonObject must not be null, since every field is read from it directly.
	 */
	public void parsingInfo(JSONObject jsonObject){
		this.labelName = jsonObject.optString("labelName", "");
		this.labelIcon = jsonObject.optString("labelIcon", "");
		this.labelNotice = jsonObject.optString("labelNotice", "");
		this.labelTarget = jsonObject.optInt("labelTarget", 0);
		this.labelRemind = jsonObject.optString("labelRemind", "");
	}
}
