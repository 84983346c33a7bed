/*
 * Holds one article entry: typeName, link, articleTitle, articleAbstract and cover. GameDetailInfo
 * builds one instance per element of its gameSecret array and fills it through decode, which maps
 * each field from the key of the same name.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GameSecret implements Serializable {
	private static final long serialVersionUID = 1L;
	private String typeName;
	private String link;
	private String articleTitle;
	private String articleAbstract;
	private String cover;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public String getArticleAbstract() {
		return articleAbstract;
	}

	public void setArticleAbstract(String articleAbstract) {
		this.articleAbstract = articleAbstract;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	/**
	 * A null argument, as GameDetailInfo passes for a non-object array element, returns early and
	 * leaves all five strings null. Otherwise an absent key gives an empty string.
	 */
	public void decode(JSONObject json) {
		if (json == null)
			return;
		typeName = json.optString("typeName");
		link = json.optString("link");
		articleTitle = json.optString("articleTitle");
		articleAbstract = json.optString("articleAbstract");
		cover = json.optString("cover");
	}
}
