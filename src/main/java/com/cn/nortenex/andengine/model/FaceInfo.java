package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class FaceInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int facePackageId;
	private String facePackageName;
	private String faceName;
	private int price;
	private String faceImageUrl;
	private String facePackageIcon;
	/**
	 * loadProgress and state are read from JSON like the other ints, so a parse overwrites any
	 * value a setter placed there earlier, and a response without them resets both to 0.
	 */
	private int loadProgress;
	private String faceImageUrlSmall;
	private String authorName;
	private int costType;
	private String facePackageIconGrey;
	private String frontCover;
	private int state;
	private String facePackageDecDetail;
	private String authorDec;
	private String copyRight;
	private String facePackageUrl;
	private String authorHead;
	private String facePackageDec;

	public int getFacePackageId() {
		return facePackageId;
	}

	public void setFacePackageId(int facePackageId) {
		this.facePackageId = facePackageId;
	}

	public String getFacePackageName() {
		return facePackageName;
	}

	public void setFacePackageName(String facePackageName) {
		this.facePackageName = facePackageName;
	}

	public String getFaceName() {
		return faceName;
	}

	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getFaceImageUrl() {
		return faceImageUrl;
	}

	public void setFaceImageUrl(String faceImageUrl) {
		this.faceImageUrl = faceImageUrl;
	}

	public String getFacePackageIcon() {
		return facePackageIcon;
	}

	public void setFacePackageIcon(String facePackageIcon) {
		this.facePackageIcon = facePackageIcon;
	}

	public int getLoadProgress() {
		return loadProgress;
	}

	public void setLoadProgress(int loadProgress) {
		this.loadProgress = loadProgress;
	}

	public String getFaceImageUrlSmall() {
		return faceImageUrlSmall;
	}

	public void setFaceImageUrlSmall(String faceImageUrlSmall) {
		this.faceImageUrlSmall = faceImageUrlSmall;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public int getCostType() {
		return costType;
	}

	public void setCostType(int costType) {
		this.costType = costType;
	}

	public String getFacePackageIconGrey() {
		return facePackageIconGrey;
	}

	public void setFacePackageIconGrey(String facePackageIconGrey) {
		this.facePackageIconGrey = facePackageIconGrey;
	}

	public String getFrontCover() {
		return frontCover;
	}

	public void setFrontCover(String frontCover) {
		this.frontCover = frontCover;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getFacePackageDecDetail() {
		return facePackageDecDetail;
	}

	public void setFacePackageDecDetail(String facePackageDecDetail) {
		this.facePackageDecDetail = facePackageDecDetail;
	}

	public String getAuthorDec() {
		return authorDec;
	}

	public void setAuthorDec(String authorDec) {
		this.authorDec = authorDec;
	}

	public String getCopyRight() {
		return copyRight;
	}

	public void setCopyRight(String copyRight) {
		this.copyRight = copyRight;
	}

	public String getFacePackageUrl() {
		return facePackageUrl;
	}

	public void setFacePackageUrl(String facePackageUrl) {
		this.facePackageUrl = facePackageUrl;
	}

	public String getAuthorHead() {
		return authorHead;
	}

	public void setAuthorHead(String authorHead) {
		this.authorHead = authorHead;
	}

	public String getFacePackageDec() {
		return facePackageDec;
	}

	public void setFacePackageDec(String facePackageDec) {
		this.facePackageDec = facePackageDec;
	}

	/**
	 * Copies nineteen keys, one per instance field, with 0 from optInt and an empty string from
	 * optString for absent keys, so every field is rewritten on each call. A null argument returns
	 * first and changes nothing.
	 */
	public void paresingDefaultInfo(JSONObject json) {
		if (json == null)
			return;
		facePackageId = json.optInt("facePackageId");
		facePackageName = json.optString("facePackageName");
		faceName = json.optString("faceName");
		// price and costType are ints, and optInt still converts a JSON string such as "12" to 12,
		// while a non-numeric string gives 0.
		price = json.optInt("price");
		faceImageUrl = json.optString("faceImageUrl");
		facePackageIcon = json.optString("facePackageIcon");
		loadProgress = json.optInt("loadProgress");
		faceImageUrlSmall = json.optString("faceImageUrlSmall");
		authorName = json.optString("authorName");
		costType = json.optInt("costType");
		facePackageIconGrey = json.optString("facePackageIconGrey");
		frontCover = json.optString("frontCover");
		state = json.optInt("state");
		facePackageDecDetail = json.optString("facePackageDecDetail");
		authorDec = json.optString("authorDec");
		copyRight = json.optString("copyRight");
		facePackageUrl = json.optString("facePackageUrl");
		authorHead = json.optString("authorHead");
		facePackageDec = json.optString("facePackageDec");
	}

	/**
	 * Runs the shared decode unchanged, so any change to paresingDefaultInfo also changes what
	 * this method, paresingBuyRecord and paresingFaceDetail read.
	 */
	public void paresingFacePackageInfo(JSONObject json) {
		paresingDefaultInfo(json);
	}

	/**
	 * Same decode as the other aliases, so fields not present in a buy-record response come back
	 * as 0 or empty.
	 */
	public void paresingBuyRecord(JSONObject json) {
		paresingDefaultInfo(json);
	}

	/**
	 * Same decode again, so a detail object and a list entry parsed from identical JSON are
	 * indistinguishable.
	 */
	public void paresingFaceDetail(JSONObject json) {
		paresingDefaultInfo(json);
	}

}
