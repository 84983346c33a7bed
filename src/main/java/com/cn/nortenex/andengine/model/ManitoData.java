/*
 * Shares one record type among several server replies: the main status, a three-card set, a
 * visitor list and a gift type list. decodeMain fills the receiving instance itself. Each decode
 * list method builds fresh instances and leaves the receiver untouched, so any instance can serve
 * as a decoder. Fields are reused across replies, so which of them hold values depends on the
 * method that produced the object.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManitoData implements Serializable {
	private static final long serialVersionUID = -3018882441049460242L;
	private int diamondNum;
	private int godCode;
	private String giftName;
	/**
	 * Holds the icon key in the main reply and in cards, but imgUrl in visitor entries.
	 */
	private String icon;
	private int id;
	private int leftDiamond;
	/**
	 * resetTime, temp and buyTips are filled by no decode method in this class, only by their
	 * setters.
	 */
	private int resetTime;
	private int status;
	private String time;
	private String uid;
	/**
	 * Holds userName for the main reply and visitors, and cardName for cards.
	 */
	private String name;
	private int totalDiamond;
	private String giftDetail;
	private String rewardName;
	private String temp;
	private int receiveNum;
	private boolean followed;
	private String buyTips;

	public String getBuyTips() {
		return buyTips;
	}

	public void setBuyTips(String buyTips) {
		this.buyTips = buyTips;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLeftDiamond() {
		return leftDiamond;
	}

	public void setLeftDiamond(int leftDiamond) {
		this.leftDiamond = leftDiamond;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getReceiveNum() {
		return receiveNum;
	}

	public void setReceiveNum(int receiveNum) {
		this.receiveNum = receiveNum;
	}

	public int getTotalDiamond() {
		return totalDiamond;
	}

	public void setTotalDiamond(int totalDiamond) {
		this.totalDiamond = totalDiamond;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRewardName() {
		return rewardName;
	}

	public String getTemp() {
		return temp;
	}

	public void setRewardName(String rewardName) {
		this.rewardName = rewardName;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	public String getGiftName() {
		return giftName;
	}

	public int getDiamondNum() {
		return diamondNum;
	}

	public int getGodCode() {
		return godCode;
	}

	public void setDiamondNum(int diamondNum) {
		this.diamondNum = diamondNum;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public void setGodCode(int godCode) {
		this.godCode = godCode;
	}

	public int getResetTime() {
		return resetTime;
	}

	public void setResetTime(int resetTime) {
		this.resetTime = resetTime;
	}

	public String getGiftDetail() {
		return giftDetail;
	}

	public void setGiftDetail(String giftDetail) {
		this.giftDetail = giftDetail;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	/**
	 * result must not be null, since it is read directly. Missing keys leave ints at 0, strings
	 * empty and followed false. Fields outside these ten keep their earlier values.
	 */
	public void decodeMain(JSONObject result) {
		icon = result.optString("icon");
		id = result.optInt("id");
		leftDiamond = result.optInt("leftDiamond");
		status = result.optInt("status");
		time = result.optString("timeString");
		totalDiamond = result.optInt("totalDiamond");
		uid = result.optString("uid");
		name = result.optString("userName");
		receiveNum = result.optInt("userNum");
		followed = result.optBoolean("followed");
	}

	public List<ManitoData> decodeCard(JSONObject result) {
		// The list is created before the checks, so every early return gives an empty, modifiable
		// list rather than null.
		List<ManitoData> infos = new ArrayList<ManitoData>();
		ManitoData info;
		JSONArray cardArray = result.optJSONArray("result");
		// Any count other than exactly three yields an empty list, so a reply with two cards shows
		// none. Three entries give three objects carrying only name, icon and id.
		if (cardArray == null || cardArray.length() != 3)
			return infos;
		JSONObject cardObject;
		for (int i = 0; i < cardArray.length(); i++) {
			info = new ManitoData();
			cardObject = cardArray.optJSONObject(i);
			info.name = cardObject.optString("cardName");
			info.icon = cardObject.optString("icon");
			info.id = cardObject.optInt("id");
			infos.add(info);
		}
		return infos;
	}

	public List<ManitoData> decodeVisitList(JSONObject result) {
		List<ManitoData> infos = new ArrayList<ManitoData>();
		ManitoData info;
		JSONArray users = result.optJSONArray("result");
		// An absent or empty array returns an empty list; each entry fills only icon, rewardName,
		// uid and name.
		if (users == null || users.length() == 0)
			return infos;
		JSONObject user;
		for (int i = 0; i < users.length(); i++) {
			info = new ManitoData();
			user = users.optJSONObject(i);
			info.icon = user.optString("imgUrl");
			info.rewardName = user.optString("rewardName");
			info.uid = user.optString("uid");
			info.name = user.optString("userName");
			infos.add(info);
		}
		return infos;
	}

	public List<ManitoData> decodeTypeList(JSONObject result) {
		List<ManitoData> infos = new ArrayList<ManitoData>();
		ManitoData info;
		JSONArray cards = result.optJSONArray("result");
		if (cards == null || cards.length() == 0)
			return infos;
		JSONObject card;
		for (int i = 0; i < cards.length(); i++) {
			info = new ManitoData();
			card = cards.optJSONObject(i);
			// Only the five gift fields are filled here; status, ids and names stay at their
			// defaults.
			info.diamondNum = card.optInt("diamondNum");
			info.giftName = card.optString("giftName");
			info.godCode = card.optInt("godCode");
			info.icon = card.optString("icon");
			info.giftDetail = card.optString("giftDetail");
			infos.add(info);
		}
		return infos;
	}

}
