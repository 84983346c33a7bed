/*
 * Holds one gift, prop or gift-event record as a flat Serializable bean, filled from a JSONObject
 * by unmashalGift. Every parsing method named after a screen or message delegates to unmashalGift,
 * so each one reads the same key set into the same fields. analyzTreeExchangeList builds a list of
 * fresh instances from a "result" array in the same way. Keys absent from the JSON become 0, "" or
 * false instead of keeping older values, so reusing one instance for several payloads does not
 * merge them. Several score-like values are stored as strings, and Integer overloads at the end
 * convert numbers into that form.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftInfo implements Serializable {
	/**
	 * Kept constant so that instances serialized before a field is added still deserialize; the
	 * added field then holds its Java default.
	 */
	private static final long serialVersionUID = 1L;
	private int price;
	private int isMore;
	private String giftIcon;
	private int giftExp;
	private String imageUrl;
	private String extra;
	private int giftNum;
	/**
	 * The only boxed numeric field. unmashalGift always stores an optInt result here, so the field
	 * is null only on a fresh instance or after setGiftPrice(null). Unboxing getGiftPrice() into
	 * an int in that state throws NullPointerException.
	 */
	private Integer giftPrice;
	private String giftName;
	private String giftImage;
	private int giftUnit;
	private int giftCode;
	private String giftDes;
	private int count;
	private String fromUsername;
	/**
	 * Stored as text even when the JSON carries a number: optString turns 15 into "15". The
	 * Integer overload of setAddGlamour produces the same form.
	 */
	private String addGlamour;
	private int addCloseValue;
	private int type;
	private int mobileCoin;
	private String gift3Icon;
	private String toUsername;
	private int discount;
	private int vipLevel;
	/**
	 * mobileGlamour, backPoint and addIntegral are strings too, while mobileCoin and totalCoin are
	 * ints, so callers must parse the strings before doing arithmetic with them.
	 */
	private String mobileGlamour;
	private String backPoint;
	private String addIntegral;
	private int beginnerGift;
	private String head;
	private String fromUid;
	private String toUid;
	private String dis;
	private int gender;
	private String headImage;
	private String giftImageLarge;
	private int remainSeconds;
	/**
	 * loop and broadcast are the only boolean fields. Both come from optBoolean, which yields
	 * false when the key is missing.
	 */
	private boolean loop;
	private int gifType;
	private String save;
	private String giftId;
	private String priceCode;
	private String sendTime;
	private String time;
	private boolean broadcast;
	private String labelInfo;
	/**
	 * age is a String here, unlike the int age kept by Leaderboard, LoveDetail and MarryDiaryInfo.
	 */
	private String age;
	private int hot;
	private int richLevel;
	private int glamLevel;
	private String totalGlamour;
	private int totalCoin;
	private String typeName;
	private int isBean;

	public Integer getGiftPrice() {
		return giftPrice;
	}

	public void setGiftPrice(Integer giftPrice) {
		this.giftPrice = giftPrice;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public String getGiftImage() {
		return giftImage;
	}

	public void setGiftImage(String giftImage) {
		this.giftImage = giftImage;
	}

	public int getGiftUnit() {
		return giftUnit;
	}

	public void setGiftUnit(int giftUnit) {
		this.giftUnit = giftUnit;
	}

	public int getGiftCode() {
		return giftCode;
	}

	public void setGiftCode(int giftCode) {
		this.giftCode = giftCode;
	}

	public String getGiftDes() {
		return giftDes;
	}

	public void setGiftDes(String giftDes) {
		this.giftDes = giftDes;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getFromUsername() {
		return fromUsername;
	}

	public void setFromUsername(String fromUsername) {
		this.fromUsername = fromUsername;
	}

	public String getAddGlamour() {
		return addGlamour;
	}

	public void setAddGlamour(String addGlamour) {
		this.addGlamour = addGlamour;
	}

	public int getAddCloseValue() {
		return addCloseValue;
	}

	public void setAddCloseValue(int addCloseValue) {
		this.addCloseValue = addCloseValue;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMobileCoin() {
		return mobileCoin;
	}

	public void setMobileCoin(int mobileCoin) {
		this.mobileCoin = mobileCoin;
	}

	public String getGift3Icon() {
		return gift3Icon;
	}

	public void setGift3Icon(String gift3Icon) {
		this.gift3Icon = gift3Icon;
	}

	public String getToUsername() {
		return toUsername;
	}

	public void setToUsername(String toUsername) {
		this.toUsername = toUsername;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getMobileGlamour() {
		return mobileGlamour;
	}

	public void setMobileGlamour(String mobileGlamour) {
		this.mobileGlamour = mobileGlamour;
	}

	public String getBackPoint() {
		return backPoint;
	}

	public void setBackPoint(String backPoint) {
		this.backPoint = backPoint;
	}

	public String getAddIntegral() {
		return addIntegral;
	}

	public void setAddIntegral(String addIntegral) {
		this.addIntegral = addIntegral;
	}

	public int getBeginnerGift() {
		return beginnerGift;
	}

	public void setBeginnerGift(int beginnerGift) {
		this.beginnerGift = beginnerGift;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getFromUid() {
		return fromUid;
	}

	public void setFromUid(String fromUid) {
		this.fromUid = fromUid;
	}

	public String getToUid() {
		return toUid;
	}

	public void setToUid(String toUid) {
		this.toUid = toUid;
	}

	public String getDis() {
		return dis;
	}

	public void setDis(String dis) {
		this.dis = dis;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getGiftImageLarge() {
		return giftImageLarge;
	}

	public void setGiftImageLarge(String giftImageLarge) {
		this.giftImageLarge = giftImageLarge;
	}

	public int getRemainSeconds() {
		return remainSeconds;
	}

	public void setRemainSeconds(int remainSeconds) {
		this.remainSeconds = remainSeconds;
	}

	public boolean isLoop() {
		return loop;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	public int getGifType() {
		return gifType;
	}

	public void setGifType(int gifType) {
		this.gifType = gifType;
	}

	public String getSave() {
		return save;
	}

	public void setSave(String save) {
		this.save = save;
	}

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public String getPriceCode() {
		return priceCode;
	}

	public void setPriceCode(String priceCode) {
		this.priceCode = priceCode;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isBroadcast() {
		return broadcast;
	}

	public void setBroadcast(boolean broadcast) {
		this.broadcast = broadcast;
	}

	public String getLabelInfo() {
		return labelInfo;
	}

	public void setLabelInfo(String labelInfo) {
		this.labelInfo = labelInfo;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public int getRichLevel() {
		return richLevel;
	}

	public void setRichLevel(int richLevel) {
		this.richLevel = richLevel;
	}

	public int getGlamLevel() {
		return glamLevel;
	}

	public void setGlamLevel(int glamLevel) {
		this.glamLevel = glamLevel;
	}

	public String getTotalGlamour() {
		return totalGlamour;
	}

	public void setTotalGlamour(String totalGlamour) {
		this.totalGlamour = totalGlamour;
	}

	public int getTotalCoin() {
		return totalCoin;
	}

	public void setTotalCoin(int totalCoin) {
		this.totalCoin = totalCoin;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getIsBean() {
		return isBean;
	}

	public void setIsBean(int isBean) {
		this.isBean = isBean;
	}

	/**
	 * Returns without touching any field when json is null, so an earlier parse survives a null
	 * input. Otherwise every field is overwritten: optInt yields 0 for a missing or non-numeric
	 * key, optString yields "" and optBoolean yields false. For example,
	 * {"giftCode":7,"giftPrice":"12"} gives giftCode 7, giftPrice 12 (the numeric string is
	 * converted), giftName "" and loop false.
	 */
	public void unmashalGift(JSONObject json) {
		if (json == null)
			return;
		price = json.optInt("price");
		isMore = json.optInt("isMore");
		giftIcon = json.optString("giftIcon");
		giftExp = json.optInt("giftExp");
		imageUrl = json.optString("imageUrl");
		extra = json.optString("extra");
		giftNum = json.optInt("giftNum");
		// optInt returns a primitive that is autoboxed, so after a non-null parse giftPrice is
		// never null, even when the key is absent (it becomes 0).
		giftPrice = json.optInt("giftPrice");
		giftName = json.optString("giftName");
		giftImage = json.optString("giftImage");
		giftUnit = json.optInt("giftUnit");
		giftCode = json.optInt("giftCode");
		giftDes = json.optString("giftDes");
		count = json.optInt("count");
		fromUsername = json.optString("fromUsername");
		addGlamour = json.optString("addGlamour");
		addCloseValue = json.optInt("addCloseValue");
		type = json.optInt("type");
		mobileCoin = json.optInt("mobileCoin");
		gift3Icon = json.optString("gift3Icon");
		toUsername = json.optString("toUsername");
		discount = json.optInt("discount");
		vipLevel = json.optInt("vipLevel");
		mobileGlamour = json.optString("mobileGlamour");
		backPoint = json.optString("backPoint");
		addIntegral = json.optString("addIntegral");
		beginnerGift = json.optInt("beginnerGift");
		head = json.optString("head");
		fromUid = json.optString("fromUid");
		toUid = json.optString("toUid");
		dis = json.optString("dis");
		gender = json.optInt("gender");
		headImage = json.optString("headImage");
		giftImageLarge = json.optString("giftImageLarge");
		remainSeconds = json.optInt("remainSeconds");
		loop = json.optBoolean("loop");
		gifType = json.optInt("gifType");
		save = json.optString("save");
		giftId = json.optString("giftId");
		priceCode = json.optString("priceCode");
		sendTime = json.optString("sendTime");
		time = json.optString("time");
		broadcast = json.optBoolean("broadcast");
		labelInfo = json.optString("labelInfo");
		age = json.optString("age");
		hot = json.optInt("hot");
		richLevel = json.optInt("richLevel");
		glamLevel = json.optInt("glamLevel");
		totalGlamour = json.optString("totalGlamour");
		totalCoin = json.optInt("totalCoin");
		typeName = json.optString("typeName");
		isBean = json.optInt("isBean");
	}

	/**
	 * This method and every same-shaped method below are pure aliases for unmashalGift. A key
	 * needed by only one payload has to be added to unmashalGift, which changes what every alias
	 * reads.
	 */
	public void analyzeProp(JSONObject json) {
		unmashalGift(json);
	}

	public void parsingGiftInfo(JSONObject json) {
		unmashalGift(json);
	}

	public void parsingGiftInfoMessage(JSONObject json) {
		unmashalGift(json);
	}

	public void unmashalTree(JSONObject json) {
		unmashalGift(json);
	}

	public void unmashalGiftRank(JSONObject json) {
		unmashalGift(json);
	}

	/**
	 * 解析"result"中可兑换的礼物列表
	 */
	public ArrayList<GiftInfo> analyzTreeExchangeList(JSONObject json) {
		// Uses no state of this instance and returns a new list on each call. The list is empty
		// when json is null or has no "result" array.
		ArrayList<GiftInfo> list = new ArrayList<GiftInfo>();
		JSONArray array = json == null ? null : json.optJSONArray("result");
		if (array == null)
			return list;
		// optJSONObject gives null for an element that is not an object. unmashalGift then does
		// nothing, but the default GiftInfo is still added. For example, a result of
		// [{"giftCode":3}, 5] yields two items, and the second has giftCode 0 and null strings.
		for (int i = 0; i < array.length(); i++) {
			GiftInfo info = new GiftInfo();
			info.unmashalGift(array.optJSONObject(i));
			list.add(info);
		}
		return list;
	}

	public void decodeChannelGift(JSONObject json) {
		unmashalGift(json);
	}

	public void unmashalTradeRecord(JSONObject json) {
		unmashalGift(json);
	}

	public void unmashalGiftPackage(JSONObject json) {
		unmashalGift(json);
	}

	public void unmashalGiftCase(JSONObject json) {
		unmashalGift(json);
	}

	public void unmashalProps(JSONObject json) {
		unmashalGift(json);
	}

	public void unmashalGiftNew(JSONObject json) {
		unmashalGift(json);
	}

	public void unmashalGiftAll(JSONObject json) {
		unmashalGift(json);
	}

	public void analyzeMyProp(JSONObject json) {
		unmashalGift(json);
	}

	public void parsingBirthdayGift(JSONObject json) {
		unmashalGift(json);
	}

	public void parsingBirthdayGiftMy(JSONObject json) {
		unmashalGift(json);
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getIsMore() {
		return isMore;
	}

	public void setIsMore(int isMore) {
		this.isMore = isMore;
	}

	public String getGiftIcon() {
		return giftIcon;
	}

	public void setGiftIcon(String giftIcon) {
		this.giftIcon = giftIcon;
	}

	public int getGiftExp() {
		return giftExp;
	}

	public void setGiftExp(int giftExp) {
		this.giftExp = giftExp;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getGiftNum() {
		return giftNum;
	}

	public void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}

	// 直播间的礼物
	public void parseGiftInfo(JSONObject json) {
		unmashalGift(json);
	}
	/** 魅力值 and 赠送桃花石 as the numbers a broadcast carries (FriendDinamicInfo) */
	public void setAddGlamour(Integer addGlamour) {
		// Null stays null instead of becoming the text "null"; any other value becomes its decimal
		// string, so 25 becomes "25". A bare null literal matches both this overload and the
		// String one, so a caller passing null needs a cast.
		this.addGlamour = addGlamour == null ? null : String.valueOf(addGlamour);
	}

	/**
	 * Same conversion as the Integer setAddGlamour: null stays null and 8 becomes "8".
	 */
	public void setAddIntegral(Integer addIntegral) {
		this.addIntegral = addIntegral == null ? null : String.valueOf(addIntegral);
	}
}
