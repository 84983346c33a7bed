/*
 * Gathers a couple's marriage state for display, from the single or engaged stage through marriage
 * and divorce, plus gift slots set from outside. Each parse method copies its own subset of keys
 * from one server JSON object into this instance and leaves all other fields untouched. So an
 * object parsed for engagement and then for marriage keeps engageState from the first reply. The
 * accessors only read or replace single fields.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MarryInfo implements Serializable {
	// 未婚时间
	private int singleDay;
	// 订婚状态
	private int engageState;
	// 订婚翻牌次数
	private int addNum;
	// 订婚翻牌游戏集滿次数
	private int subNum;
	// 结婚天数
	private int marryDay;
	// 爱情树等级
	private int treeLevel;
	// 结婚的时间戳
	private String marryTime;
	// 结婚编号
	private int marryNumber;
	// 亲密度总值
	private int closeValue;
	// 祝福次数
	private int blessCount;
	// 证书数量
	private int certificateCount;
	// 勋章数量
	private int titleCount;
	// 我的uid
	private String uid;
	// 我的名字
	private String name;
	// 我的头像
	private String head;
	// 对方uid
	private String uidOther;
	// 对方名字
	private String nameOther;
	// 对方头像
	private String headOther;
	// 结婚等级
	private int marryLevel;
	// 结婚勋章等级
	private int marryTitle;
	/**
	 * The five gift slots are filled by no parse method here, only by their setters, and stay null
	 * until then.
	 */
	private GiftInfo giftRing;
	private GiftInfo giftInvitations;
	private GiftInfo giftWedding;
	private GiftInfo giftDowryBoy;
	private GiftInfo giftDowryGirl;
	// 办离婚类型费用数量
	private int marryQuitCost;
	// 办离婚类型费用类型 1代表砖石，2代表钱数，3代表充值钻石（用来监听相应的退款操作）
	private int marryQuitCostType;
	// 结婚破裂 0为非离婚状态，1离婚冷却状态 ，2为离婚状态, 3为离婚证
	private int marryBreakState;
	//静默效果的宣传海报
	private String background;

	/**
	 * medalCan and marriageCan are set only by parseMarryMarriedInfo, each falling back to 0.
	 */
	private int medalCan;
	private int marriageCan;
	
	public int getMarriageCan() {
		return marriageCan;
	}

	public void setMarriageCan(int marriageCan) {
		this.marriageCan = marriageCan;
	}

	public int getMedalCan() {
		return medalCan;
	}

	public void setMedalCan(int medalCan) {
		this.medalCan = medalCan;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public int getMarryBreakState() {
		return marryBreakState;
	}

	public void setMarryBreakState(int marryBreakState) {
		this.marryBreakState = marryBreakState;
	}

	public GiftInfo getGiftRing() {
		return giftRing;
	}

	public void setGiftRing(GiftInfo giftRing) {
		this.giftRing = giftRing;
	}

	public GiftInfo getGiftInvitations() {
		return giftInvitations;
	}

	public void setGiftInvitations(GiftInfo giftInvitations) {
		this.giftInvitations = giftInvitations;
	}

	public GiftInfo getGiftWedding() {
		return giftWedding;
	}

	public void setGiftWedding(GiftInfo giftWedding) {
		this.giftWedding = giftWedding;
	}

	public GiftInfo getGiftDowryBoy() {
		return giftDowryBoy;
	}

	public void setGiftDowryBoy(GiftInfo giftDowryBoy) {
		this.giftDowryBoy = giftDowryBoy;
	}

	public GiftInfo getGiftDowryGirl() {
		return giftDowryGirl;
	}

	public void setGiftDowryGirl(GiftInfo giftDowryGirl) {
		this.giftDowryGirl = giftDowryGirl;
	}

	public int getAddNum() {
		return addNum;
	}

	public void setAddNum(int addNum) {
		this.addNum = addNum;
	}

	public int getSubNum() {
		return subNum;
	}

	public void setSubNum(int subNum) {
		this.subNum = subNum;
	}

	public int getEngageState() {
		return engageState;
	}

	public void setEngageState(int engageState) {
		this.engageState = engageState;
	}

	public int getMarryQuitCost() {
		return marryQuitCost;
	}

	public void setMarryQuitCost(int marryQuitCost) {
		this.marryQuitCost = marryQuitCost;
	}

	public int getMarryQuitCostType() {
		return marryQuitCostType;
	}

	public void setMarryQuitCostType(int marryQuitCostType) {
		this.marryQuitCostType = marryQuitCostType;
	}

	public int getMarryNumber() {
		return marryNumber;
	}

	public void setMarryNumber(int marryNumber) {
		this.marryNumber = marryNumber;
	}

	public String getMarryTime() {
		return marryTime;
	}

	public void setMarryTime(String marryTime) {
		this.marryTime = marryTime;
	}

	public int getMarryLevel() {
		return marryLevel;
	}

	public void setMarryLevel(int marryLevel) {
		this.marryLevel = marryLevel;
	}

	public int getSingleDay() {
		return singleDay;
	}

	public void setSingleDay(int singleDay) {
		this.singleDay = singleDay;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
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

	public String getHeadOther() {
		return headOther;
	}

	public void setHeadOther(String headOther) {
		this.headOther = headOther;
	}

	public String getUidOther() {
		return uidOther;
	}

	public void setUidOther(String uidOther) {
		this.uidOther = uidOther;
	}

	public String getNameOther() {
		return nameOther;
	}

	public void setNameOther(String nameOther) {
		this.nameOther = nameOther;
	}

	public int getTreeLevel() {
		return treeLevel;
	}

	public void setTreeLevel(int treeLevel) {
		this.treeLevel = treeLevel;
	}

	public int getMarryTitle() {
		return marryTitle;
	}

	public void setMarryTitle(int marryTitle) {
		this.marryTitle = marryTitle;
	}

	public int getMarryDay() {
		return marryDay;
	}

	public void setMarryDay(int marryDay) {
		this.marryDay = marryDay;
	}

	public int getBlessCount() {
		return blessCount;
	}

	public void setBlessCount(int blessCount) {
		this.blessCount = blessCount;
	}

	public int getCloseValue() {
		return closeValue;
	}

	public void setCloseValue(int closeValue) {
		this.closeValue = closeValue;
	}

	public int getCertificateCount() {
		return certificateCount;
	}

	public void setCertificateCount(int certificateCount) {
		this.certificateCount = certificateCount;
	}

	public int getTitleCount() {
		return titleCount;
	}

	public void setTitleCount(int titleCount) {
		this.titleCount = titleCount;
	}

	/* **************解析据***************** */
	/**
	 * 离婚 订婚
	 */
	public void parseUnmarriedInfo(JSONObject result) {
		// Every parse method reads result directly, so it must not be null. singleDay is shared
		// with parseMarryEngageInfo, which fills it from engageDays, so it holds whichever count
		// the last of those two parsers read.
		singleDay = result.optInt("singleDays");
		addNum = result.optInt("addNum");
		subNum = result.optInt("subNum");
		this.treeLevel = result.optInt("tree");
	}

	/**
	 * 订婚成功
	 */
	public void parseMarryEngageInfo(JSONObject result) {
		singleDay = result.optInt("engageDays");
		engageState = result.optInt("engageState");
		// The engaged reply names the divorce cost keys marryQuitCost and marryQuitCostType, while
		// the married reply uses marryOutCost and marryOutCostType for the same two fields.
		marryQuitCost = result.optInt("marryQuitCost");
		marryQuitCostType = result.optInt("marryQuitCostType");
		treeLevel = result.optInt("tree");
		// The self fields read the h-prefixed keys and the Other fields read the w-prefixed keys,
		// the same mapping the married and wedding-side parsers use.
		uid = result.optString("hid");
		name = result.optString("hName");
		head = result.optString("hHead");
		uidOther = result.optString("wid");
		nameOther = result.optString("wName");
		headOther = result.optString("wHead");
		// Defaults to 0, the non-divorce state, when the key is absent.
		marryBreakState = result.optInt("marryBreakState", 0);
		// blessCount comes from commentNum in this parser and the two after it, defaulting to 0.
		blessCount = result.optInt("commentNum",0);
	}

	/**
	 * 结婚后
	 */
	public void parseMarryMarriedInfo(JSONObject result) {
		// marryDays and marryTime are read only here; certificateCount, titleCount and marryNumber
		// fall back to 0 when absent.
		marryDay = result.optInt("marryDays");
		marryTime = result.optString("marryTime");
		certificateCount = result.optInt("marriageNum",0);
		titleCount = result.optInt("medalNum",0);
		marryNumber = result.optInt("marryNo",0);
		blessCount = result.optInt("commentNum",0);
		// Even without an explicit fallback, optInt gives 0 for a missing or non-numeric key.
		marryTitle = result.optInt("marryMedalLevel");
		closeValue = result.optInt("marryValue",0);
		marryLevel = result.optInt("marryLevel",0);
		// Example: a reply with marryOutCost 50 and marryOutCostType 1 sets marryQuitCost to 50
		// and its type to 1, meaning diamonds by the field's comment. Any values the engaged
		// parser stored are overwritten.
		marryQuitCost = result.optInt("marryOutCost",0);
		marryQuitCostType = result.optInt("marryOutCostType",0);
		uid = result.optString("hid");
		name = result.optString("hName");
		head = result.optString("hHead");
		uidOther = result.optString("wid");
		nameOther = result.optString("wName");
		headOther = result.optString("wHead");
		// treeLevel is read from tree by every parser except parseMarryWeddingSide.
		treeLevel = result.optInt("tree");
		marryBreakState = result.optInt("marryBreakState", 0);
		// An absent background gives an empty string rather than null.
		background = result.optString("background","");
		medalCan = result.optInt("medalCan",0);
		marriageCan = result.optInt("marriageCan",0);
	}

	/**
	 * Refreshes only the two parties and blessCount, leaving tree level, states and counts as they
	 * were.
	 */
	public void parseMarryWeddingSide(JSONObject result) {
		uid = result.optString("hid");
		name = result.optString("hName");
		head = result.optString("hHead");
		uidOther = result.optString("wid");
		nameOther = result.optString("wName");
		headOther = result.optString("wHead");
		blessCount = result.optInt("commentNum",0);
	}
}
