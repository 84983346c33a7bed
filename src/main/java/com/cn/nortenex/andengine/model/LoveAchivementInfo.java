/*
 * Holds the three display strings of one love-achievement node; unmashalAchivement fills them from
 * one JSON object, and the accessors only read or replace them.
 */
package com.cn.nortenex.andengine.model;

import org.json.JSONObject;

public class LoveAchivementInfo {
	/**
	 * 爱情成就节点显示信息
	 */
	/**
	 * 节点办法图片的资源名称
	 */
	private String typeIcon;
	/**
	 * 节点对应成就文字信息
	 */
	private String typeText;
	/**
	 * 点击该节点显示自定义内容
	 */
	private String typeDeclaration;

	public String getTypeIcon() {
		return typeIcon;
	}

	public void setTypeIcon(String typeIcon) {
		this.typeIcon = typeIcon;
	}

	public String getTypeText() {
		return typeText;
	}

	public void setTypeText(String typeText) {
		this.typeText = typeText;
	}

	public String getTypeDeclaration() {
		return typeDeclaration;
	}

	public void setTypeDeclaration(String typeDeclaration) {
		this.typeDeclaration = typeDeclaration;
	}

	/*
	 * 解包爱情成就的解读数据
	 */
	public void unmashalAchivement(JSONObject subObject) {
		try {
			// Absent keys give empty strings, never null; a null subObject throws before any field
			// changes, and the catch only prints the trace.
			typeDeclaration=subObject.optString("des","");
			typeText=subObject.optString("temp","");
			typeIcon=subObject.optString("icon","");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
