/*
 * Holds one broadcast or dynamic item as a flat set of fields, filled either through setters or in
 * a single pass by unmashalBroadcast. unmashalBroadcast reads one JSON key per field, using the
 * field's own name as the key. unmashalFriendDinamic is an alias for it. FriendDinamic inherits
 * all of this and reuses broadcastState as its send state, so decoding into a FriendDinamic also
 * sets that state. The fields price, glamour and backBeans are boxed Integers. They stay null
 * until they are set or decoded.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class FriendDinamicInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String body;
	private String uid;
	private int type;
	private String toName;
	private String name;
	private String fromName;
	private String giftName;
	private String fromUid;
	private String toUid;
	private String randowId;
	private String imageBig;
	private String head;
	private String image;
	private String uids;
	/**
	 * Held as a String, unlike the int ids in the other models in this package. Because it is
	 * decoded with optString, a numeric JSON id such as 42 arrives as the text "42".
	 */
	private String id;
	private int gifCode;
	private int playing;
	/**
	 * Shared with FriendDinamic, whose getSendState/setSendState read and write this same value.
	 */
	private int broadcastState;
	private String fromHead;
	private String giftIcon;
	private int giftNum;
	private int isSuper;
	private String soundUrl;
	private int color;
	private int sex;
	/**
	 * Boxed, so it is null on a new object and unboxing it before a setter or decode runs throws
	 * NullPointerException. After decoding it is non-null, because optInt yields 0 for a missing
	 * key.
	 */
	private Integer price;
	/**
	 * Same null-until-set rule as price.
	 */
	private Integer glamour;
	private int hasRead;
	private String toHead;
	private String time;
	private int vipLevel;
	private String imageLocalBig;
	/**
	 * Decoded from its own "giftType2" key, independently of giftType; neither field is derived
	 * from the other.
	 */
	private int giftType2;
	private int marryValue;
	private int idType;
	private int isAuth;
	/**
	 * Boxed like price: null before decoding, non-null (0 when absent) after.
	 */
	private Integer backBeans;
	private int btnNum;
	private String title;
	private String channelId;
	/**
	 * The JSON key keeps the same underscore spelling as this field, so renaming the field
	 * requires leaving the string literal in unmashalBroadcast unchanged.
	 */
	private int great_icon;
	private int level;
	private int code;
	private String detail;
	private String dis;
	/**
	 * Note the lowercase "s"; the decode key "imageLocalsmall" must match this spelling exactly,
	 * or the field is left empty.
	 */
	private String imageLocalsmall;
	private int soundTime;
	private int mobileCoin;
	private String gifUid;
	private int userLevelMax;
	private String gifHead;
	private String gifName;
	private int mingren;
	private int abox;
	private int newbie;
	private int costType;
	private int bigman;
	private String autoUserHead;
	private int giftAnimation;
	private int age;
	private int giftType;
	private int pic_Count;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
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

	public String getRandowId() {
		return randowId;
	}

	public void setRandowId(String randowId) {
		this.randowId = randowId;
	}

	public String getImageBig() {
		return imageBig;
	}

	public void setImageBig(String imageBig) {
		this.imageBig = imageBig;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUids() {
		return uids;
	}

	public void setUids(String uids) {
		this.uids = uids;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getGifCode() {
		return gifCode;
	}

	public void setGifCode(int gifCode) {
		this.gifCode = gifCode;
	}

	public int getPlaying() {
		return playing;
	}

	public void setPlaying(int playing) {
		this.playing = playing;
	}

	/**
	 * Also returned through FriendDinamic.getSendState.
	 */
	public int getBroadcastState() {
		return broadcastState;
	}

	public void setBroadcastState(int broadcastState) {
		this.broadcastState = broadcastState;
	}

	public String getFromHead() {
		return fromHead;
	}

	public void setFromHead(String fromHead) {
		this.fromHead = fromHead;
	}

	public String getGiftIcon() {
		return giftIcon;
	}

	public void setGiftIcon(String giftIcon) {
		this.giftIcon = giftIcon;
	}

	public int getGiftNum() {
		return giftNum;
	}

	public void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}

	public int getIsSuper() {
		return isSuper;
	}

	public void setIsSuper(int isSuper) {
		this.isSuper = isSuper;
	}

	public String getSoundUrl() {
		return soundUrl;
	}

	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public Integer getPrice() {
		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public Integer getGlamour() {
		return glamour;
	}

	public void setGlamour(Integer glamour) {
		this.glamour = glamour;
	}

	public int getHasRead() {
		return hasRead;
	}

	public void setHasRead(int hasRead) {
		this.hasRead = hasRead;
	}

	public String getToHead() {
		return toHead;
	}

	public void setToHead(String toHead) {
		this.toHead = toHead;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getImageLocalBig() {
		return imageLocalBig;
	}

	public void setImageLocalBig(String imageLocalBig) {
		this.imageLocalBig = imageLocalBig;
	}

	public int getGiftType2() {
		return giftType2;
	}

	public void setGiftType2(int giftType2) {
		this.giftType2 = giftType2;
	}

	public int getMarryValue() {
		return marryValue;
	}

	public void setMarryValue(int marryValue) {
		this.marryValue = marryValue;
	}

	public int getIdType() {
		return idType;
	}

	public void setIdType(int idType) {
		this.idType = idType;
	}

	public int getIsAuth() {
		return isAuth;
	}

	public void setIsAuth(int isAuth) {
		this.isAuth = isAuth;
	}

	public Integer getBackBeans() {
		return backBeans;
	}

	public void setBackBeans(Integer backBeans) {
		this.backBeans = backBeans;
	}

	public int getBtnNum() {
		return btnNum;
	}

	public void setBtnNum(int btnNum) {
		this.btnNum = btnNum;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public int getGreat_icon() {
		return great_icon;
	}

	public void setGreat_icon(int great_icon) {
		this.great_icon = great_icon;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDis() {
		return dis;
	}

	public void setDis(String dis) {
		this.dis = dis;
	}

	public String getImageLocalsmall() {
		return imageLocalsmall;
	}

	public void setImageLocalsmall(String imageLocalsmall) {
		this.imageLocalsmall = imageLocalsmall;
	}

	public int getSoundTime() {
		return soundTime;
	}

	public void setSoundTime(int soundTime) {
		this.soundTime = soundTime;
	}

	public int getMobileCoin() {
		return mobileCoin;
	}

	public void setMobileCoin(int mobileCoin) {
		this.mobileCoin = mobileCoin;
	}

	public String getGifUid() {
		return gifUid;
	}

	public void setGifUid(String gifUid) {
		this.gifUid = gifUid;
	}

	public int getUserLevelMax() {
		return userLevelMax;
	}

	public void setUserLevelMax(int userLevelMax) {
		this.userLevelMax = userLevelMax;
	}

	public String getGifHead() {
		return gifHead;
	}

	public void setGifHead(String gifHead) {
		this.gifHead = gifHead;
	}

	public String getGifName() {
		return gifName;
	}

	public void setGifName(String gifName) {
		this.gifName = gifName;
	}

	public int getMingren() {
		return mingren;
	}

	public void setMingren(int mingren) {
		this.mingren = mingren;
	}

	public int getAbox() {
		return abox;
	}

	public void setAbox(int abox) {
		this.abox = abox;
	}

	public int getNewbie() {
		return newbie;
	}

	public void setNewbie(int newbie) {
		this.newbie = newbie;
	}

	public int getCostType() {
		return costType;
	}

	public void setCostType(int costType) {
		this.costType = costType;
	}

	public int getBigman() {
		return bigman;
	}

	public void setBigman(int bigman) {
		this.bigman = bigman;
	}

	public String getAutoUserHead() {
		return autoUserHead;
	}

	public void setAutoUserHead(String autoUserHead) {
		this.autoUserHead = autoUserHead;
	}

	public int getGiftAnimation() {
		return giftAnimation;
	}

	public void setGiftAnimation(int giftAnimation) {
		this.giftAnimation = giftAnimation;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getGiftType() {
		return giftType;
	}

	public void setGiftType(int giftType) {
		this.giftType = giftType;
	}

	public int getPic_Count() {
		return pic_Count;
	}

	public void setPic_Count(int pic_Count) {
		this.pic_Count = pic_Count;
	}

	/**
	 * Copies one key per field in a single pass and overwrites everything already held, including
	 * values set locally through setters such as imageLocalBig. A null argument returns before any
	 * field changes.
	 */
	public void unmashalBroadcast(JSONObject json) {
		if (json == null)
			return;
		// String fields come from optString, which gives an empty string rather than null for an
		// absent key. Int fields come from optInt, which gives 0 for an absent or non-numeric
		// value.
		body = json.optString("body");
		uid = json.optString("uid");
		type = json.optInt("type");
		toName = json.optString("toName");
		name = json.optString("name");
		fromName = json.optString("fromName");
		giftName = json.optString("giftName");
		fromUid = json.optString("fromUid");
		toUid = json.optString("toUid");
		randowId = json.optString("randowId");
		imageBig = json.optString("imageBig");
		head = json.optString("head");
		image = json.optString("image");
		uids = json.optString("uids");
		id = json.optString("id");
		gifCode = json.optInt("gifCode");
		playing = json.optInt("playing");
		// Overwrites any send state a FriendDinamic caller set earlier.
		broadcastState = json.optInt("broadcastState");
		fromHead = json.optString("fromHead");
		giftIcon = json.optString("giftIcon");
		giftNum = json.optInt("giftNum");
		isSuper = json.optInt("isSuper");
		soundUrl = json.optString("soundUrl");
		color = json.optInt("color");
		sex = json.optInt("sex");
		// The int from optInt is autoboxed here, which is why price is non-null after decoding
		// even when the key is missing.
		price = json.optInt("price");
		glamour = json.optInt("glamour");
		hasRead = json.optInt("hasRead");
		toHead = json.optString("toHead");
		time = json.optString("time");
		vipLevel = json.optInt("vipLevel");
		// Both local image paths are read from JSON like every other field, so a decode wipes any
		// path set locally beforehand.
		imageLocalBig = json.optString("imageLocalBig");
		giftType2 = json.optInt("giftType2");
		marryValue = json.optInt("marryValue");
		idType = json.optInt("idType");
		isAuth = json.optInt("isAuth");
		backBeans = json.optInt("backBeans");
		btnNum = json.optInt("btnNum");
		title = json.optString("title");
		channelId = json.optString("channelId");
		great_icon = json.optInt("great_icon");
		level = json.optInt("level");
		code = json.optInt("code");
		detail = json.optString("detail");
		dis = json.optString("dis");
		imageLocalsmall = json.optString("imageLocalsmall");
		soundTime = json.optInt("soundTime");
		mobileCoin = json.optInt("mobileCoin");
		gifUid = json.optString("gifUid");
		userLevelMax = json.optInt("userLevelMax");
		gifHead = json.optString("gifHead");
		gifName = json.optString("gifName");
		mingren = json.optInt("mingren");
		abox = json.optInt("abox");
		newbie = json.optInt("newbie");
		costType = json.optInt("costType");
		bigman = json.optInt("bigman");
		autoUserHead = json.optString("autoUserHead");
		giftAnimation = json.optInt("giftAnimation");
		age = json.optInt("age");
		giftType = json.optInt("giftType");
		pic_Count = json.optInt("pic_Count");
	}

	/**
	 * Alias with identical behaviour; both names read the same keys.
	 */
	public void unmashalFriendDinamic(JSONObject json) {
		unmashalBroadcast(json);
	}

}
