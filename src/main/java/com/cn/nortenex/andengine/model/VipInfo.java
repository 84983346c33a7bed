/*
 * Holds VIP data filled by four parsers, each reading a different JSON shape into an overlapping
 * subset of fields. The same field can take different content per parser: rivilegeDec gets
 * "descUrl" in parseVipRivilege but "detail" in parseVipType. No parser clears fields it does not
 * name, so running two on one instance merges their results. level, the diamond counts,
 * privilegeCount, url, title and vipnum are set only through setters.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class VipInfo implements Serializable
{
	private int level;
	private int nextLevelDiamonds;
	private int currentDiamonds;
	private int privilegeCount;
	private String url;
	private  String vipDetail;
	private  String rivilegeImage;
	private  String rivilegeName;
	private  String title;  //标题
	/**
	 * Read from "status"; 0 when the key is missing.
	 */
	private  int vipState;//状态
	private  int vipnum;
	private  String rivilegeDec;//特权描述
	private  int  vipLevel;  //会员等级
	private  int  price;
	private  int  save;
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getSave() {
		return save;
	}
	public void setSave(int save) {
		this.save = save;
	}
	
	public int getVipState() {
		return vipState;
	}
	public void setVipState(int vipState) {
		this.vipState = vipState;
	}
	public String getVipDetail() {
		return vipDetail;
	}
	public void setVipDetail(String vipDetail) {
		this.vipDetail = vipDetail;
	}

	public int getVipnum() {
		return vipnum;
	}
	public void setVipnum(int vipnum) {
		this.vipnum = vipnum;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getVipLevel() {
		return vipLevel;
	}
	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}
	public String getRivilegeName() {
		return rivilegeName;
	}
	public void setRivilegeName(String rivilegeName) {
		this.rivilegeName = rivilegeName;
	}
	public String getRivilegeImage() {
		return rivilegeImage;
	}
	public void setRivilegeImage(String rivilegeImage) {
		this.rivilegeImage = rivilegeImage;
	}

	public String getRivilegeDec() {
		return rivilegeDec;
	}
	public void setRivilegeDec(String rivilegeDec) {
		this.rivilegeDec = rivilegeDec;
	}
	/**
	 * Leaves vipLevel, vipState, vipDetail, price and save untouched.
	 */
	public void parseVipRivilege(JSONObject jsonObject){
		this.rivilegeDec = jsonObject.optString("descUrl", "");
		this.rivilegeImage = jsonObject.optString("iconUrl", "");
		this.rivilegeName = jsonObject.optString("name", "");
	}

	public void parseVipType(JSONObject jsonObject){
		this.rivilegeDec = jsonObject.optString("detail", "");
		this.rivilegeImage = jsonObject.optString("icon", "");
		this.rivilegeName = jsonObject.optString("name", "");
		// optInt without a default still gives 0 for a missing or non-numeric key, the same as the
		// explicit 0 in parseVipInfo.
		this.vipLevel = jsonObject.optInt("sceneCode");
		this.vipState = jsonObject.optInt("status");
	}
	
	public void parseVipInfo(JSONObject jsonObject){
		// Unlike parseVipType, this parser sends the text to vipDetail and leaves rivilegeDec as
		// it was.
		this.vipDetail = jsonObject.optString("expireString", "");
		this.rivilegeImage = jsonObject.optString("icon", "");
		this.rivilegeName = jsonObject.optString("name", "");
		this.vipLevel = jsonObject.optInt("sceneCode", 0);
		this.vipState = jsonObject.optInt("status", 0);
	}
	
	public void parseVipDetailInfo(JSONObject jsonObject){
		this.rivilegeName = jsonObject.optString("name", "");
		this.vipLevel = jsonObject.optInt("sceneCode", 0);
		// A missing price or save reads as 0.
		this.price = jsonObject.optInt("price");
		this.save = jsonObject.optInt("save");
	}
	

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getNextLevelDiamonds() {
		return nextLevelDiamonds;
	}

	public void setNextLevelDiamonds(int nextLevelDiamonds) {
		this.nextLevelDiamonds = nextLevelDiamonds;
	}

	public int getCurrentDiamonds() {
		return currentDiamonds;
	}

	public void setCurrentDiamonds(int currentDiamonds) {
		this.currentDiamonds = currentDiamonds;
	}

	public int getPrivilegeCount() {
		return privilegeCount;
	}

	public void setPrivilegeCount(int privilegeCount) {
		this.privilegeCount = privilegeCount;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
