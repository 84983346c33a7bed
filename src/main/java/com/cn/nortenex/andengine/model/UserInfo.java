/*
 * Holds one user's profile and fills it from JSON replies. Each parse or decode method reads its
 * own set of keys into the same shared fields. The older parsers, such as parseUserinfoBasic and
 * parsingVisit, overwrite every field they touch and fall back to fixed defaults when a key is
 * absent. unmashalUser and its many one-line wrappers instead merge, keeping the current value for
 * any absent key. compareTo orders users by whichever mode the static MyTool.userInfoSortType
 * holds at call time, and matchThisPerson serves ISearch lookups through a lazily cached
 * lower-case search string.
 */
package com.cn.nortenex.andengine.model;

import com.cn.nortenex.andengine.factory.ISearch;
import com.cn.nortenex.andengine.factory.MyTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Comparable gives no single natural order here: the same two users can compare differently once
 * MyTool.userInfoSortType changes. Sort a list only after that mode is set, and re-sort after
 * changing it.
 */
public class UserInfo implements Serializable, Comparable<UserInfo>, ISearch {

	/**
	 * A fixed stream version lets objects serialized before a field was added or removed still
	 * deserialize, with the missing fields taking their Java defaults. Change it only to reject
	 * older stored objects on purpose.
	 */
	private static final long serialVersionUID = -4121503767788446051L;
	private String uid;
	private String name;
	private String head;
	private int gender;
	private int age;
	private int constellation;
	private String phone;
	private String birday;
	private int hope;
	private String title;
	private int abox;
	private int bigman;
	private int job;
	private String about;
	private String voice;
	private String effects;
	private String background;
	private String regTime;
	private int level;
	private int vipLevel;
	private int glamourLevel;
	private int teacherLevel;
	private int marryLevel;
	private int valid;
	private String onlineTime;
	private String distance;
	private String addtime;
	private int isAuth;
	/**
	 * Parsers fill this from different keys: "value" in parsingVisit, parseUserinfoDynamic,
	 * decodeContacts and decodeFslData, but "relation" in parsingPraise. Check which parser ran
	 * before reading it.
	 */
	private int relation = 0; //与个人的关系
	private int hide;
	/**
	 * Shared slot whose meaning depends on the parser. decodeFslData and parseChatGroupInfo read
	 * "temp", decodeContactsXiehou stores "temp" here as text, and decodeInvitePerson stores
	 * "time" here.
	 */
	private String temp;
	private int titleNum;

	
	/**
	 * Filled from "marryValue" by parseUserinfoDynamic, from "temp" by decodeContacts and
	 * decodeFslData, and from "closeValue" by unmashalUser. The belongIntimacy sort mode in
	 * compareTo orders on this value.
	 */
	private int closeValue;
	private String valueRank;	
	
	private int fanCount;
	private int treeLevel;
	
	private String coinContributors;
	

	private String province;
	private String countryCode;
	
	private String like; // 喜欢
	private String unlike; // 不喜欢
	private int godIcon;//大神标志
	private String starIcons;	
	private String treeName;
	private int titleType;  // 头衔类型
	private boolean isSelected;
	
	private String explanation; //介绍
	private String carAnimation;	

	private String city;
	private int height;    //身高
	private int education;    //学历
	private String wish;      //希望找个人类型
	
	/**
	 * The key differs by parser: "label" in parseUserinfoBasic, "tag" in parsingShowList and
	 * "lable" in unmashalUser.
	 */
	private int lable;
	
	private boolean hasDynamic;
	private boolean hasStatic;
	
	private int valueAll;
	private int valueCurrent;
	
	private String loginCode;
	private String verificationCode;
	
	private String passWord; // 密码
	
	private int giftNum;    
	private int studentNum;
	
	private int infoComplete;// 个人信息完善度
	
	
	/**
	 * Prefix that blessCommentList alone prepends to the "head" key. No other method reads it. It
	 * is an instance field, so it is serialized with each object.
	 */
	private String url = "http://static.example/pic/head/";
	
	
	private int richLevel; // 富商等级
	private int richCurrent; // 富商当前经验值
	private int richNext; // 富商距离下级经验
	private int richAll; // 富商总经验值
	private String richRank; // 富商排名
	private String glamourRank; // 魅力排名	
	private int blackRelation = -1; // 对方与个人的关系，-1为初始值
	private String talkInfo; // 通话留言
	private String marryInfo; // 告白
	/**
	 * Lower-case text that matchThisPerson searches. It is built on first use and then kept, so a
	 * later setName does not change it until this field is cleared or set again.
	 */
	private String nameForSearch;
	private String headBig;
	private int marryValue;
	private int valueNext; // 达到下一级所需要的值
	private int glamourValueAll;
	private int glamourValueCurrent;
	private int glamourValueNext; // 达到下一级所需要的值

	/**
	 * Public and possibly null. Callers going through getUserPhotos get an empty list instead of
	 * null.
	 */
	public List<UserPhoto> userPhotos;
	private int voiceTime; // 声音的时长
	private String voiceUrl;
	/**
	 * Starts false. Only setNeadVertify changes it; no parser in this class writes it.
	 */
	private boolean neadVertify = false; // 是否需要短信验证
	private int vipValueNext;

	/**
	 * Set only through setUserBox. None of the JSON parsers here fill it.
	 */
	private UserBox userBox;

	
	
	
	public int getAbox() {
		return abox;
	}

	public void setAbox(int abox) {
		this.abox = abox;
	}

	public int getCardState() {
		return cardState;
	}

	public void setCardState(int cardState) {
		this.cardState = cardState;
	}

	/**
	 * Declared after its accessors. Written by setCardState and by unmashalUser from the
	 * "cardState" key.
	 */
	private int cardState;
	


	/**
	 * Fed by the "icon" key in parsingVisit, decodeContacts and decodeFslData, by "famous" in
	 * decodeChannelData, and by "headDecoration" in unmashalUser.
	 */
	private int headDecoration;

	public int getHeadDecoration() {
		return headDecoration;
	}

	public void setHeadDecoration(int headDecoration) {
		this.headDecoration = headDecoration;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getLike() {
		return like;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public String getUnlike() {
		return unlike;
	}

	public void setUnlike(String unlike) {
		this.unlike = unlike;
	}

	public int getGodIcon() {
		return godIcon;
	}

	public void setGodIcon(int godIcon) {
		this.godIcon = godIcon;
	}

	public String getStarIcons() {
		return starIcons;
	}

	public void setStarIcons(String starIcons) {
		this.starIcons = starIcons;
	}

	public String getTreeName() {
		return treeName;
	}

	public void setTreeName(String treeName) {
		this.treeName = treeName;
	}

	public String getExplanation() {
		return explanation;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public String getCarAnimation() {
		return carAnimation;
	}

	public void setCarAnimation(String carAnimation) {
		this.carAnimation = carAnimation;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getLable() {
		return lable;
	}

	public void setLable(int lable) {
		this.lable = lable;
	}

	public int getFanCount() {
		return fanCount;
	}

	public void setFanCount(int fanCount) {
		this.fanCount = fanCount;
	}

	public int getTreeLevel() {
		return treeLevel;
	}

	public void setTreeLevel(int treeLevel) {
		this.treeLevel = treeLevel;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isHasDynamic() {
		return hasDynamic;
	}

	public void setHasDynamic(boolean hasDynamic) {
		this.hasDynamic = hasDynamic;
	}

	public boolean isHasStatic() {
		return hasStatic;
	}

	public void setHasStatic(boolean hasStatic) {
		this.hasStatic = hasStatic;
	}

	public int getTitleType() {
		return titleType;
	}

	public void setTitleType(int titleType) {
		this.titleType = titleType;
	}

	/**
	 * Returns "" for an unset rank so callers can show or concatenate it without a null check.
	 * getRichRank and getGlamourRank follow the same rule.
	 */
	public String getValueRank() {
		return valueRank == null ? "" : valueRank;
	}

	public void setValueRank(String valueRank) {
		this.valueRank = valueRank;
	}

	/**
	 * Clamps to at least 1. A stored 0 or -3 reads back as 1, while the field itself keeps the raw
	 * value.
	 */
	public int getRichLevel() {
		return richLevel >= 1 ? richLevel : 1;
	}

	public void setRichLevel(int richLevel) {
		this.richLevel = richLevel;
	}

	public int getRichCurrent() {
		return richCurrent;
	}

	public void setRichCurrent(int richCurrent) {
		this.richCurrent = richCurrent;
	}

	public int getRichNext() {
		return richNext;
	}

	public void setRichNext(int richNext) {
		this.richNext = richNext;
	}

	public int getRichAll() {
		return richAll;
	}

	public void setRichAll(int richAll) {
		this.richAll = richAll;
	}

	public String getRichRank() {
		return richRank == null ? "" : richRank;
	}

	public void setRichRank(String richRank) {
		this.richRank = richRank;
	}

	public String getGlamourRank() {
		return glamourRank == null ? "" : glamourRank;
	}

	public void setGlamourRank(String glamourRank) {
		this.glamourRank = glamourRank;
	}

	public int getBlackRelation() {
		return blackRelation;
	}

	public void setBlackRelation(int blackRelation) {
		this.blackRelation = blackRelation;
	}

	public String getTalkInfo() {
		return talkInfo;
	}

	public void setTalkInfo(String talkInfo) {
		this.talkInfo = talkInfo;
	}

	public String getMarryInfo() {
		return marryInfo;
	}

	public void setMarryInfo(String marryInfo) {
		this.marryInfo = marryInfo;
	}

	public String getNameForSearch() {
		return nameForSearch;
	}

	public void setNameForSearch(String nameForSearch) {
		this.nameForSearch = nameForSearch;
	}

	public String getHeadBig() {
		return headBig;
	}

	public void setHeadBig(String headBig) {
		this.headBig = headBig;
	}

	public void setMarryValue(int marryValue) {
		this.marryValue = marryValue;
	}

	public int getMarryValue() {
		return marryValue;
	}

	public int getValueNext() {
		return valueNext;
	}

	public void setValueNext(int valueNext) {
		this.valueNext = valueNext;
	}

	/**
	 * Clamped like getRichLevel. Because compareTo's belongLevel mode calls this getter, a raw
	 * level of 0 ties with a raw level of 1.
	 */
	public int getLevel() {
		return level >= 1 ? level : 1;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getVipValueNext() {
		return vipValueNext;
	}

	public void setVipValueNext(int vipValueNext) {
		this.vipValueNext = vipValueNext;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public int getGlamourValueNext() {
		return glamourValueNext;
	}

	public void setGlamourValueNext(int glamourValueNext) {
		this.glamourValueNext = glamourValueNext;
	}

	/**
	 * Clamps to at least 1, so an unparsed glamourLevel of 0 is shown as 1.
	 */
	public int getGlamourLevel() {
		return glamourLevel >= 1 ? glamourLevel : 1;
	}

	public void setGlamourLevel(int glamourLevel) {
		this.glamourLevel = glamourLevel;
	}

	public String getOnlineTime() {
		return onlineTime;
	}

	public void setOnlineTime(String onlineTime) {
		this.onlineTime = onlineTime;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getTeacherLevel() {
		return teacherLevel;
	}

	public void setTeacherLevel(int teacherLevel) {
		this.teacherLevel = teacherLevel;
	}

	public int getMarryLevel() {
		return marryLevel;
	}

	public void setMarryLevel(int marryLevel) {
		this.marryLevel = marryLevel;
	}

	public int getGiftNum() {
		return giftNum;
	}

	public void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}

	public int getStudentNum() {
		return studentNum;
	}

	public void setStudentNum(int studentNum) {
		this.studentNum = studentNum;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	public boolean isNeadVertify() {
		return neadVertify;
	}

	public void setNeadVertify(boolean neadVertify) {
		this.neadVertify = neadVertify;
	}

	public int getConstellation() {
		return constellation;
	}

	public void setConstellation(int constellation) {
		this.constellation = constellation;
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

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getBirday() {
		return birday;
	}

	public void setBirday(String birday) {
		this.birday = birday;
	}

	public int getHope() {
		return hope;
	}

	public void setHope(int hope) {
		this.hope = hope;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getJob() {
		return job;
	}

	public void setJob(int job) {
		this.job = job;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getEffects() {
		return effects;
	}

	public void setEffects(String effects) {
		this.effects = effects;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getRegTime() {
		return regTime;
	}

	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getLoginCode() {
		return loginCode;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

	public int getCloseValue() {
		return closeValue;
	}

	public void setCloseValue(int closeValue) {
		this.closeValue = closeValue;
	}

	public int getIsAuth() {
		return isAuth;
	}

	public void setIsAuth(int isAuth) {
		this.isAuth = isAuth;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	private String lastUpdateTime; // 最后更新时间
	private String lastRequestTime; // 最后一次获取到的时间

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getLastRequestTime() {
		return lastRequestTime;
	}

	public void setLastRequestTime(String lastRequestTime) {
		this.lastRequestTime = lastRequestTime;
	}

	public int getHide() {
		return hide;
	}

	public void setHide(int hide) {
		this.hide = hide;
	}

	public int getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(int voiceTime) {
		this.voiceTime = voiceTime;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	/**
	 * When the field is null this returns a new empty list that is not stored, so items added to
	 * it are lost. Use setUserPhotos to attach a list.
	 */
	public List<UserPhoto> getUserPhotos() {
		return userPhotos == null ? new ArrayList<UserPhoto>() : userPhotos;
	}

	public void setUserPhotos(List<UserPhoto> userPhotos) {
		this.userPhotos = userPhotos;
	}

	public int getTitleNum() {
		return titleNum;
	}

	public void setTitleNum(int titleNum) {
		this.titleNum = titleNum;
	}

	public String getTemp() {
		return temp;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getEducation() {
		return education;
	}

	public void setEducation(int education) {
		this.education = education;
	}

	public String getWish() {
		return wish;
	}

	public void setWish(String wish) {
		this.wish = wish;
	}

	public int getInfoComplete() {
		return infoComplete;
	}

	public void setInfoComplete(int infoComplete) {
		this.infoComplete = infoComplete;
	}

	public String getCoinContributors() {
		return coinContributors;
	}

	public void setCoinContributors(String coinContributors) {
		this.coinContributors = coinContributors;
	}

	/**
	 * 解析个人资料基本信息
	 * 
	 * @param obj
	 */
	public void parseUserinfoBasic(JSONObject obj) {
		// Overwrites every field it names, even when the key is absent. A missing "city", for
		// example, becomes "" and a missing "height" becomes 0. unmashalUser, by contrast, keeps
		// the old value.
		uid = obj.optString("uid");
		name = obj.optString("name");
		head = obj.optString("head");
		// Gender and constellation default to 1, not 0, when absent. Constellation is read from
		// the "starSign" key.
		gender = obj.optInt("gender", 1);
		age = obj.optInt("age", 0);
		constellation = obj.optInt("starSign", 1);
		birday = obj.optString("birday");
		hope = obj.optInt("hope");
		job = obj.optInt("job");
		title = obj.optString("title");
		about = obj.optString("about");
		voice = obj.optString("voice");
		effects = obj.optString("effects");
		background = obj.optString("background");
		regTime = obj.optString("regTime");
		isAuth = obj.optInt("isAuth");
		// Key names differ from field names here: "label" fills lable and "description" fills
		// explanation.
		lable = obj.optInt("label");
		city = obj.optString("city", "");
		like = obj.optString("like", "");
		unlike = obj.optString("unlike", "");
		explanation = obj.optString("description", "");
		province = obj.optString("province", "");
		headBig = obj.optString("headBig", "");
		height = obj.optInt("height", 0);
		education = obj.optInt("education", 0);
		wish = obj.optString("wish", "");
		abox = obj.optInt("abox", 0);

	}

	/**
	 * Rebuilds the photo list from a JSON array string, passing each element to
	 * UserPhoto.unmashalUserPhoto.
	 */
	public void parseUserphotos(String album) {
		try {
			// The list is replaced before parsing starts. If album is not a parsable array the
			// list stays empty. If the third element fails, the two photos already added remain
			// and the exception is swallowed.
			userPhotos = new ArrayList<UserPhoto>();
			JSONArray jsonArray = new JSONArray(album);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				UserPhoto userPhoto = new UserPhoto();
				userPhoto.unmashalUserPhoto(jsonObject);
				userPhotos.add(userPhoto);
			}
		} catch (Exception exception) {

		}
	}

	/**
	 * 解析个人资料动态信息
	 * 
	 * @param obj
	 */
	public void parseUserinfoDynamic(JSONObject obj) {
		// Like parseUserinfoBasic, this overwrites fields rather than merging. hide defaults to 1
		// when the key is absent.
		hide = obj.optInt("hide", 1);
		// closeValue is read from the "marryValue" key; the marryValue field itself is left
		// untouched by this method.
		closeValue = obj.optInt("marryValue", 0);
		// The "value" key is read twice, here into valueCurrent and below into relation, so both
		// end up holding the same number.
		valueCurrent = obj.optInt("value");
		valueAll = obj.optInt("valueAll");
		valueNext = obj.optInt("valueNext");

		level = obj.optInt("level");
		vipValueNext = obj.optInt("vipValueNext");
		vipLevel = obj.optInt("vipLevel");
		glamourValueAll = obj.optInt("glamourValueAll");
		glamourValueCurrent = obj.optInt("glamourValue");
		glamourValueNext = obj.optInt("glamourValueNext");
		glamourLevel = obj.optInt("glamourLevel");
		teacherLevel = obj.optInt("teacherLevel");
		marryLevel = obj.optInt("marryLevel");
		richLevel = obj.optInt("richLevel");
		giftNum = obj.optInt("giftNum");
		studentNum = obj.optInt("studentNum");
		titleNum = obj.optInt("titleNum");
		valid = obj.optInt("valid");
		distance = obj.optString("distance");
		onlineTime = obj.optString("onlineTime");
		// The reply names this "updateTime"; lastRequestTime is not set here.
		lastUpdateTime = obj.optString("updateTime");
		relation = obj.optInt("value");
		talkInfo = obj.optString("talkInfo", "");
		marryInfo = obj.optString("marryInfo", "");
	}

	public int getValueCurrent() {
		return valueCurrent;
	}

	public void setValueCurrent(int valueCurrent) {
		this.valueCurrent = valueCurrent;
	}

	public int getValueAll() {
		return valueAll;
	}

	public void setValueAll(int valueAll) {
		this.valueAll = valueAll;
	}

	public int getGlamourValueAll() {
		return glamourValueAll;
	}

	public void setGlamourValueAll(int glamourValueAll) {
		this.glamourValueAll = glamourValueAll;
	}

	public int getGlamourValueCurrent() {
		return glamourValueCurrent;
	}

	public void setGlamourValueCurrent(int glamourValueCurrent) {
		this.glamourValueCurrent = glamourValueCurrent;
	}

	public int getBigman() {
		return bigman;
	}

	public void setBigman(int bigman) {
		this.bigman = bigman;
	}

	/**
	 * 解析登陆部分信息
	 */
	public void unmashalLogin(JSONObject obj) {
		try {
			uid = obj.optString("uid");
			name = obj.optString("name");
			birday = obj.optString("birday");
			gender = obj.optInt("gender");
			head = obj.optString("head");
			// The reply key is "logoCode", stored as loginCode.
			loginCode = obj.optString("logoCode");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析展示列表的个人信息
	 * 
	 * @param obj
	 */
	public void parsingShowList(JSONObject obj) {
		// A list reply with its own key names: "nickName" goes to name, "hopeString" to about,
		// "imgurl" to head and "tag" to lable. Gender defaults to 0 here, where other parsers use
		// 1.
		uid = obj.optString("uid", "");
		name = obj.optString("nickName", "");
		age = obj.optInt("age", 0);
		about = obj.optString("hopeString", "");
		head = obj.optString("imgurl", "");
		lable = obj.optInt("tag", 0);
		gender = obj.optInt("gender", 0);
	}

	/**
	 * 
	 * 解析备注item
	 * 
	 * @param obj
	 */
	public void unmashalalRemark(JSONObject obj) {
		try {
			// Remark rows reuse the user fields: the followed user's id goes into uid and the
			// remark text into name, so name holds the remark, not the user's own name.
			uid = obj.optString("followedId", "");
			name = obj.optString("markName", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 解析来访列表信息
	 * 
	 * @param obj
	 */
	public void parsingVisit(JSONObject obj) {
		// Overwrites each listed field, with hide defaulting to 1 and gender defaulting to 1 when
		// absent.
		uid = obj.optString("uid");
		name = obj.optString("name");
		head = obj.optString("head");
		gender = obj.optInt("gender", 1);
		age = obj.optInt("age", 0);
		job = obj.optInt("job");
		title = obj.optString("title");
		about = obj.optString("about");
		hide = obj.optInt("hide", 1);
		level = obj.optInt("level");
		vipLevel = obj.optInt("vipLevel");
		glamourLevel = obj.optInt("glamourLevel");
		teacherLevel = obj.optInt("teacherLevel");
		marryLevel = obj.optInt("marryLevel");
		valid = obj.optInt("valid");
		distance = obj.optString("distance");
		onlineTime = obj.optString("onlineTime");
		relation = obj.optInt("value");
		isAuth = obj.optInt("isAuth");
		temp = obj.optString("temp");
		// The "icon" key fills headDecoration here, whereas decodeChannelData maps "icon" to
		// godIcon.
		headDecoration = obj.optInt("icon", 0);
		abox = obj.optInt("abox", 0);

	}

	/**
	 * Fills the same fields as parsingVisit, then reads "temp" into temp again from the same
	 * object.
	 */
	public void parsingMasterInfo(JSONObject obj) {
		parsingVisit(obj);
		temp = obj.optString("temp");
	}

	/**
	 * 解析赞我的列表信息
	 * 
	 * @param obj
	 */
	public void parsingPraise(JSONObject obj) {
		// Praise rows carry their timestamp under "time", stored in onlineTime, and the relation
		// under "relation" rather than "value".
		uid = obj.optString("uid");
		name = obj.optString("name");
		head = obj.optString("head");
		onlineTime = obj.optString("time");
		relation = obj.optInt("relation");
	}

	/**
	 * The "temp" key holds the time the user was added, stored in addtime.
	 */
	public void unmashalBlackList(JSONObject obj) {
		uid = obj.optString("uid");
		name = obj.optString("name");
		addtime = obj.optString("temp");
		head = obj.optString("head");
	}

	public void blessCommentList(JSONObject obj) {
		uid = obj.optString("uid");
		name = obj.optString("name");
		// For example, a head value of "a.jpg" becomes the url prefix followed by "a.jpg". A
		// missing key leaves head as the bare prefix.
		head = url + obj.optString("head", "");
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	// 附近列表
	public void decodeNearFsl(JSONObject obj) {
		// Only uid and head are set; every other field keeps whatever it held before.
		uid = obj.optString("uid");
		head = obj.optString("head");
	}

	/**
	 * Builds new UserInfo objects from the "result" array and never reads or changes this
	 * instance. It returns null when object is null or has no "result" array, and returns an empty
	 * list for an empty array.
	 */
	public List<UserInfo> decodeContacts(JSONObject object) {
		List<UserInfo> rt = null;
		if (object != null) {
			JSONArray jsonArray = object.optJSONArray("result");
			if (jsonArray != null) {
				rt = new ArrayList<UserInfo>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.optJSONObject(i);
					// Array entries that are not JSON objects are skipped, so the result can be
					// shorter than the array.
					if (obj != null) {
						UserInfo info = new UserInfo();
						info.uid = obj.optString("uid");
						info.name = obj.optString("name");
						info.head = obj.optString("head");
						info.gender = obj.optInt("gender");
						info.age = obj.optInt("age");
						info.isAuth = obj.optInt("isAuth");
						info.title = obj.optString("title");
						info.job = obj.optInt("job");
						info.about = obj.optString("about");
						info.level = obj.optInt("level");
						info.vipLevel = obj.optInt("vipLevel");
						info.onlineTime = obj.optString("onlineTime");
						info.distance = obj.optString("distance");
						// closeValue is read from the "temp" key; optInt also accepts numeric
						// text, so a "temp" of "35" gives 35.
						info.closeValue = obj.optInt("temp");
						info.valid = obj.optInt("valid");
						info.relation = obj.optInt("value");
						info.teacherLevel = obj.optInt("teacherLevel");
						info.headDecoration = obj.optInt("icon", 0);
						info.abox = obj.optInt("abox", 0);
						rt.add(info);
					}

				}
			}
		}

		return rt;
	}

	/**
	 * Same shape as decodeContacts, except that "temp" is kept as text in temp instead of parsed
	 * into closeValue. It returns null when object or "result" is missing.
	 */
	public List<UserInfo> decodeContactsXiehou(JSONObject object) {
		List<UserInfo> rt = null;
		int length = 0, i = 0;
		JSONObject obj;

		if (object != null) {
			final JSONArray jsonArray = object.optJSONArray("result");
			if (jsonArray != null) {
				length = jsonArray.length();
				// The list is presized to the array length, since one entry is added per element.
				rt = new ArrayList<UserInfo>(length);
				for (i = 0; i < length; i++) {
					obj = jsonArray.optJSONObject(i);
					UserInfo info = new UserInfo();
					info.uid = obj.optString("uid");
					info.name = obj.optString("name");
					info.head = obj.optString("head");
					info.gender = obj.optInt("gender");
					info.age = obj.optInt("age");
					info.isAuth = obj.optInt("isAuth");
					info.title = obj.optString("title");
					info.job = obj.optInt("job");
					info.about = obj.optString("about");
					info.level = obj.optInt("level");
					info.vipLevel = obj.optInt("vipLevel");
					info.onlineTime = obj.optString("onlineTime");
					info.distance = obj.optString("distance");
					info.temp = obj.optString("temp");
					info.valid = obj.optInt("valid");
					info.relation = obj.optInt("value");
					info.teacherLevel = obj.optInt("teacherLevel");
					info.headDecoration = obj.optInt("icon", 0);
					info.abox = obj.optInt("abox", 0);
					rt.add(info);
				}
			}
		}
		return rt;
	}

	/**
	 * Fills this instance and returns it, so the result can be chained. A null obj returns null
	 * and leaves every field unchanged.
	 */
	public UserInfo decodeFslData(JSONObject obj) {
		UserInfo info = this;
		if (obj == null) {
			info = null;
		} else {
			info.uid = obj.optString("uid");
			info.name = obj.optString("name");
			info.head = obj.optString("head");
			info.gender = obj.optInt("gender");
			info.age = obj.optInt("age");
			info.isAuth = obj.optInt("isAuth");
			info.title = obj.optString("title");
			info.job = obj.optInt("job");
			info.about = obj.optString("about");
			info.level = obj.optInt("level");
			info.vipLevel = obj.optInt("vipLevel");
			info.onlineTime = obj.optString("onlineTime");
			info.distance = obj.optString("distance");
			// closeValue and temp both come from "temp": a value of "35" sets closeValue to 35 and
			// temp to "35". Non-numeric text leaves closeValue at 0.
			info.closeValue = obj.optInt("temp");
			info.valid = obj.optInt("valid");
			info.relation = obj.optInt("value");
			info.teacherLevel = obj.optInt("teacherLevel");
			info.temp = obj.optString("temp", "");
			info.headDecoration = obj.optInt("icon", 0);
			info.abox = obj.optInt("abox", 0);
		}
		return info;
	}

	/**
	 * Returns this, or null for a null obj, in the same way as decodeFslData.
	 */
	public UserInfo decodeChannelData(JSONObject obj) {
		UserInfo info = this;
		if (obj == null) {
			info = null;
		} else {
			// decodeFslData must run first. The lines below then replace headDecoration with
			// "famous" and move "icon" into godIcon; reversing the order would let decodeFslData
			// overwrite headDecoration with "icon" again.
			decodeFslData(obj);
			headDecoration = obj.optInt("famous", 0);
			godIcon = obj.optInt("icon", 0);
			abox = obj.optInt("abox", 0);
			bigman = obj.optInt("bigman", 0);
		}
		return info;
	}

	/**
	 * The result depends on the static MyTool.userInfoSortType. An unhandled mode returns 0 for
	 * every pair, which leaves a stable sort in its current order.
	 */
	@Override
	public int compareTo(UserInfo another) {
		int rt = 0;
		int tmp = 0;
		switch (MyTool.userInfoSortType) {
		case belongLevel:
			// Descending by clamped level. With this at level 5 and another at 3 the result is -2,
			// so the higher level sorts first.
			rt = another.getLevel() - getLevel();
			break;
		case belongDis:
			// A null distance on either side counts as equal, which stops Float.parseFloat from
			// running on null.
			if (distance == null || another.getDistance() == null) {
				rt = 0;
				break;
			}
			// tmp collects flags: bit 1 when this distance is "-1" and bit 2 when the other is.
			// The value 3 means both are.
			if (distance.equals("-1")) {
				tmp |= 1;
			}
			if (another.getDistance().equals("-1")) {
				tmp |= 2;
			}

			// Both "-1" gives tmp 3 and a tie. tmp 1 puts this after the other and tmp 2 puts this
			// first, so "-1" distances always end up at the end.
			if (tmp > 2) {
				rt = 0;
			} else if (tmp == 0) {
				String distanceText = distance;
				String anotherDistanceText = another.getDistance();
				// Both texts must be numeric here, because "-1" was handled above. Any other
				// non-numeric text makes parseFloat throw NumberFormatException.
				float distanceValue = Float.parseFloat(distanceText);
				float anotherDistanceValue = Float.parseFloat(anotherDistanceText);
				if (distanceValue > anotherDistanceValue) {
					rt = 1;
				} else {
					rt = -1;
				}
				// Identical texts are forced to 0. The float comparison above never yields 0 by
				// itself, since equal values fall into the -1 branch.
				if (distanceText.equals(anotherDistanceText))
					rt = 0;
			} else if (tmp == 1) {
				// Only this side is "-1", so this user sorts after one with a known distance.
				rt = 1;
			} else {
				rt = -1;
			}
			break;
		case belongLastLogin:
			if (onlineTime == null || another.getOnlineTime() == null) {
				rt = 0;
				break;
			}
			if (onlineTime.equals("-1")) {
				tmp |= 1;
			}
			if (another.getOnlineTime().equals("-1")) {
				tmp |= 2;
			}

			if (tmp > 2) {
				rt = 0;
			} else if (tmp == 0) {
				// Compared as text in reverse, so larger strings come first: "b" sorts ahead of
				// "a", and "9" sorts ahead of "10" because the comparison is character by
				// character.
				rt = another.getOnlineTime().compareTo(onlineTime);
			} else if (tmp == 1) {
				rt = 1;
			} else {
				rt = -1;
			}
			break;
		case belongIntimacy:
			// Descending by closeValue: 80 against 20 gives 60, so this sorts first.
			rt = another.getCloseValue() - closeValue;
			break;
		default:
			break;
		}
		return rt;
	}

	/**
	 * 
	 * 
	 * @param mark
	 * @return // 返回0：不匹配 1：姓名匹配 2、ID匹配
	 */
	@Override
	public int matchThisPerson(String mark) {
		// Returns 1 for a name match and 2 for an id match. The name is tried first, so a mark
		// found in both returns 1.
		int rt = 0;
		boolean cn;
		if (mark == null)
			return rt;
		if (name == null)
			return rt;
		// Builds the search text on the first call only; later calls reuse the cached value.
		if (nameForSearch == null)
			setNameForSearch();
		// The mark is lower-cased to match the lower-cased search text. The uid check below also
		// uses the lower-cased mark.
		mark = mark.toLowerCase();
		// An empty mark is contained in any string, so it returns 1 for every user with a non-null
		// name.
		cn = nameForSearch.contains(mark);
		if (cn) {
			rt = 1;
		} else if (uid != null) {
			// A partial id matches too: the mark "23" matches the uid "12345".
			if (uid.contains(mark))
				rt = 2;
		}
		return rt;
	}

	/**
	 * Private no-argument builder, separate from the public setter of the same name. A null name
	 * caches "" rather than leaving the field null.
	 */
	private void setNameForSearch() {
		if (name == null) {
			nameForSearch = "";
			return;
		}
		// The search text is the name followed by the string MyTool.getPingYin returns for it, all
		// lower-cased, so a mark matches either part.
		nameForSearch = name + MyTool.getPingYin(name);
		nameForSearch = nameForSearch.toLowerCase();
	}

	/**
	 * 判断是否为指定uid的用户
	 * 
	 * @param uid
	 * @return
	 */
	public boolean matchUser(String uid) {
		// Compares this.uid against the argument, so this.uid must be non-null. A null argument
		// with a non-null uid returns false.
		return this.uid.equals(uid);
	}

	/**
	 * Copies only these 15 fields from info; all other fields, including nameForSearch, keep this
	 * object's values.
	 */
	public void copyUser(UserInfo info) {
		uid = info.uid;
		name = info.name;
		head = info.head;
		gender = info.gender;
		age = info.age;
		isAuth = info.isAuth;
		title = info.title;
		job = info.job;
		level = info.level;
		onlineTime = info.onlineTime;
		distance = info.distance;
		marryValue = info.marryValue;
		valid = info.valid;
		relation = info.relation;
		teacherLevel = info.teacherLevel;
	}

	/**
	 * Unlike decodeContacts, this always returns a list and reads the "result" array without
	 * checking that it exists.
	 */
	public List<UserInfo> decodeInvitePerson(JSONObject object) {
		List<UserInfo> rt = new ArrayList<UserInfo>();
		JSONArray array = object.optJSONArray("result");
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			UserInfo info = new UserInfo();
			info.uid = obj.optString("uid");
			info.gender = obj.optInt("gender");
			info.age = obj.optInt("age");
			// Invite rows use "dis" for distance and "time", which is stored in temp.
			info.distance = obj.optString("dis");
			info.temp = obj.optString("time");
			info.onlineTime = obj.optString("onlineTime");
			info.name = obj.optString("name");
			info.head = obj.optString("head");
			rt.add(info);
		}

		return rt;
	}

	/**
	 * "contributionValue" fills valueAll, "weekValue" fills valueCurrent and "joinTime" fills
	 * addtime. Missing keys reset these to 0 or "".
	 */
	public void parseFamilyMemberList(JSONObject jsonObject) {
		age = jsonObject.optInt("age", 0);
		valueAll = jsonObject.optInt("contributionValue", 0);
		valueCurrent = jsonObject.optInt("weekValue", 0);

		gender = jsonObject.optInt("gender", 0);
		isAuth = jsonObject.optInt("isAuth", 0);
		addtime = jsonObject.optString("joinTime", "");
		vipLevel = jsonObject.optInt("vipLevel", 0);
		// A missing uid becomes "0" rather than "", so it still reads as an id.
		uid = jsonObject.optString("uid", "0");
		title = jsonObject.optString("title", "");
		onlineTime = jsonObject.optString("onlineTime", "");
		name = jsonObject.optString("name", "");
		head = jsonObject.optString("head", "");
	}

	/**
	 * 解析聊天室内的个人信息
	 * 
	 * @param obj
	 */
	public void parsingChatroomUserinfo(JSONObject obj) {
		// uid and head are not read here, so they keep their earlier values. "fanNum" fills
		// fanCount.
		name = obj.optString("name");
		gender = obj.optInt("gender", 1);
		age = obj.optInt("age", 0);
		city = obj.optString("city");
		vipLevel = obj.optInt("vipLevel");
		giftNum = obj.optInt("giftNum");
		fanCount = obj.optInt("fanNum");
	}

	/**
	 * 解析群组信息
	 * 
	 * @param jsonObject
	 */
	public void parseChatGroupInfo(JSONObject jsonObject) {
		// Overwrites uid, name, head and temp with "" when absent. isAuth falls back to 0.
		uid = jsonObject.optString("uid", "");
		name = jsonObject.optString("name", "");
		head = jsonObject.optString("head", "");
		uid = jsonObject.optString("uid", "");
		isAuth = jsonObject.optInt("isAuth");
		temp = jsonObject.optString("temp", "");
	}

	public UserBox getUserBox() {
		return userBox;
	}

	public void setUserBox(UserBox userBox) {
		this.userBox = userBox;
	}

	/**
	 * The second block of profile fields. unmashalUser fills each of them from a key of the same
	 * name, and unmashalnearby later copies core fields into several of them.
	 */
	private String imageUrl;
	private String userName;
	private int sex;
	private String dis;
	private String hot;
	private String lasttime;
	private String declaration;
	private int visistCount;
	private String editTime;
	private long mobileGlamour;
	private long mobileRich;
	private int praiseCnt;
	private int giftCount;
	private String status;
	private String wallPaper;
	private String registdate;
	private int profes;
	private String company;
	private String school;
	private String interest;
	private String alwaysPlace;
	/**
	 * addTime is separate from addtime above: unmashalUser reads "addTime" into this field and
	 * "addtime" into the other.
	 */
	private String addTime;
	private String backBeans;
	private String fanType;
	private String unitPrice;
	private String count;
	private int type;
	private int code;
	private String tradeKey;
	private String startCount;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * sex is separate from gender. unmashalUser fills it from "sex", and unmashalnearby overwrites
	 * it with gender.
	 */
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getDis() {
		return dis;
	}

	public void setDis(String dis) {
		this.dis = dis;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	/**
	 * getLasttime returns the lasttime field, while getLastTime below returns onlineTime; the two
	 * names differ only in case.
	 */
	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

	public String getDeclaration() {
		return declaration;
	}

	public void setDeclaration(String declaration) {
		this.declaration = declaration;
	}

	public int getVisistCount() {
		return visistCount;
	}

	public void setVisistCount(int visistCount) {
		this.visistCount = visistCount;
	}

	/**
	 * editTime, wallPaper, registdate, profes, company, school, interest, alwaysPlace, addTime,
	 * backBeans, unitPrice, code, tradeKey and startCount have no setters, so unmashalUser is
	 * their only writer.
	 */
	public String getEditTime() {
		return editTime;
	}

	public long getMobileGlamour() {
		return mobileGlamour;
	}

	public void setMobileGlamour(long mobileGlamour) {
		this.mobileGlamour = mobileGlamour;
	}

	public long getMobileRich() {
		return mobileRich;
	}

	public void setMobileRich(long mobileRich) {
		this.mobileRich = mobileRich;
	}

	public int getPraiseCnt() {
		return praiseCnt;
	}

	public void setPraiseCnt(int praiseCnt) {
		this.praiseCnt = praiseCnt;
	}

	public int getGiftCount() {
		return giftCount;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getWallPaper() {
		return wallPaper;
	}

	public String getRegistdate() {
		return registdate;
	}

	public int getProfes() {
		return profes;
	}

	public String getCompany() {
		return company;
	}

	public String getSchool() {
		return school;
	}

	public String getInterest() {
		return interest;
	}

	public String getAlwaysPlace() {
		return alwaysPlace;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getBackBeans() {
		return backBeans;
	}

	public String getFanType() {
		return fanType;
	}

	public void setFanType(String fanType) {
		this.fanType = fanType;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCode() {
		return code;
	}

	public String getTradeKey() {
		return tradeKey;
	}

	public String getStartCount() {
		return startCount;
	}

	private String intro;
	private String remark;
	/**
	 * A text field that unmashalUser fills from "icon". The int headDecoration and godIcon fields
	 * also read an "icon" key in other parsers.
	 */
	private String icon;
	private String inviteDes;
	private int vipType;
	private int authLevel;
	private int nameStyle;
	private int isFollow;
	private int isLive;
	private int fansNum;
	private int followNum;
	private int friendNum;
	private int liveNum;
	private int jewelSend;
	private int score;
	/**
	 * Filled from "value" only by unmashalUser. parseUserinfoDynamic and the list parsers put the
	 * same key into valueCurrent or relation instead.
	 */
	private int value;
	private int liveType;
	private int isManager;
	private int blackState;
	private int reward;

	// nickname、userId、headUrl、avatar、lastTime：即name、uid、head、onlineTime在另一些界面中的名字
	public String getNickname() {
		return name;
	}

	public void setNickname(String nickname) {
		this.name = nickname;
	}

	public String getUserId() {
		return uid;
	}

	public void setUserId(String userId) {
		this.uid = userId;
	}

	public String getHeadUrl() {
		return head;
	}

	public void setHeadUrl(String headUrl) {
		this.head = headUrl;
	}

	public String getAvatar() {
		return head;
	}

	public void setAvatar(String avatar) {
		this.head = avatar;
	}

	/**
	 * Reads onlineTime, not the lasttime field behind getLasttime.
	 */
	public String getLastTime() {
		return onlineTime;
	}

	public void setLastTime(String lastTime) {
		this.onlineTime = lastTime;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getInviteDes() {
		return inviteDes;
	}

	public void setInviteDes(String inviteDes) {
		this.inviteDes = inviteDes;
	}

	public int getVipType() {
		return vipType;
	}

	public void setVipType(int vipType) {
		this.vipType = vipType;
	}

	public int getAuthLevel() {
		return authLevel;
	}

	public void setAuthLevel(int authLevel) {
		this.authLevel = authLevel;
	}

	public int getNameStyle() {
		return nameStyle;
	}

	public void setNameStyle(int nameStyle) {
		this.nameStyle = nameStyle;
	}

	public int getIsFollow() {
		return isFollow;
	}

	public void setIsFollow(int isFollow) {
		this.isFollow = isFollow;
	}

	public int getIsLive() {
		return isLive;
	}

	public void setIsLive(int isLive) {
		this.isLive = isLive;
	}

	public int getFansNum() {
		return fansNum;
	}

	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}

	public int getFollowNum() {
		return followNum;
	}

	public void setFollowNum(int followNum) {
		this.followNum = followNum;
	}

	public int getFriendNum() {
		return friendNum;
	}

	public void setFriendNum(int friendNum) {
		this.friendNum = friendNum;
	}

	public int getLiveNum() {
		return liveNum;
	}

	public void setLiveNum(int liveNum) {
		this.liveNum = liveNum;
	}

	public int getJewelSend() {
		return jewelSend;
	}

	public void setJewelSend(int jewelSend) {
		this.jewelSend = jewelSend;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getLiveType() {
		return liveType;
	}

	public void setLiveType(int liveType) {
		this.liveType = liveType;
	}

	public int getIsManager() {
		return isManager;
	}

	public void setIsManager(int isManager) {
		this.isManager = isManager;
	}

	public int getBlackState() {
		return blackState;
	}

	public void setBlackState(int blackState) {
		this.blackState = blackState;
	}

	public int getReward() {
		return reward;
	}

	public void setReward(int reward) {
		this.reward = reward;
	}

	/**
	 * 搜索结果中的用户
	 */
	public void parseSearchList(JSONObject obj) {
		// A search result is merged into this object; keys absent from the reply keep their
		// current values.
		unmashalUser(obj);
	}

	/**
	 * 用户的公共信息（直播间等处）
	 */
	public void parseCommInfo(JSONObject obj) {
		unmashalUser(obj);
	}

	/**
	 * 各列表与资料接口返回的用户信息，key与字段同名；没有的key保留原值
	 */
	private void unmashalUser(JSONObject obj) {
		// Merge parser: each key, when present, replaces its field, and an absent key keeps the
		// current value. For example, a reply holding only "name" changes name and nothing else. A
		// null obj changes nothing.
		if (obj == null)
			return;
		uid = obj.optString("uid", uid);
		name = obj.optString("name", name);
		head = obj.optString("head", head);
		gender = obj.optInt("gender", gender);
		age = obj.optInt("age", age);
		// Reads "constellation", whereas parseUserinfoBasic reads "starSign" for the same field.
		constellation = obj.optInt("constellation", constellation);
		phone = obj.optString("phone", phone);
		birday = obj.optString("birday", birday);
		hope = obj.optInt("hope", hope);
		title = obj.optString("title", title);
		abox = obj.optInt("abox", abox);
		bigman = obj.optInt("bigman", bigman);
		job = obj.optInt("job", job);
		about = obj.optString("about", about);
		voice = obj.optString("voice", voice);
		effects = obj.optString("effects", effects);
		background = obj.optString("background", background);
		regTime = obj.optString("regTime", regTime);
		level = obj.optInt("level", level);
		vipLevel = obj.optInt("vipLevel", vipLevel);
		glamourLevel = obj.optInt("glamourLevel", glamourLevel);
		teacherLevel = obj.optInt("teacherLevel", teacherLevel);
		marryLevel = obj.optInt("marryLevel", marryLevel);
		valid = obj.optInt("valid", valid);
		onlineTime = obj.optString("onlineTime", onlineTime);
		distance = obj.optString("distance", distance);
		addtime = obj.optString("addtime", addtime);
		isAuth = obj.optInt("isAuth", isAuth);
		hide = obj.optInt("hide", hide);
		temp = obj.optString("temp", temp);
		titleNum = obj.optInt("titleNum", titleNum);
		// Reads "closeValue" by its own name, unlike the "temp" and "marryValue" keys used
		// elsewhere.
		closeValue = obj.optInt("closeValue", closeValue);
		valueRank = obj.optString("valueRank", valueRank);
		fanCount = obj.optInt("fanCount", fanCount);
		treeLevel = obj.optInt("treeLevel", treeLevel);
		coinContributors = obj.optString("coinContributors", coinContributors);
		province = obj.optString("province", province);
		countryCode = obj.optString("countryCode", countryCode);
		like = obj.optString("like", like);
		unlike = obj.optString("unlike", unlike);
		// godIcon comes from "godIcon" here, while decodeChannelData takes it from "icon".
		godIcon = obj.optInt("godIcon", godIcon);
		starIcons = obj.optString("starIcons", starIcons);
		treeName = obj.optString("treeName", treeName);
		titleType = obj.optInt("titleType", titleType);
		explanation = obj.optString("explanation", explanation);
		carAnimation = obj.optString("carAnimation", carAnimation);
		city = obj.optString("city", city);
		height = obj.optInt("height", height);
		education = obj.optInt("education", education);
		wish = obj.optString("wish", wish);
		lable = obj.optInt("lable", lable);
		// optBoolean keeps the current flag when the key is absent.
		hasDynamic = obj.optBoolean("hasDynamic", hasDynamic);
		hasStatic = obj.optBoolean("hasStatic", hasStatic);
		valueAll = obj.optInt("valueAll", valueAll);
		valueCurrent = obj.optInt("valueCurrent", valueCurrent);
		giftNum = obj.optInt("giftNum", giftNum);
		studentNum = obj.optInt("studentNum", studentNum);
		infoComplete = obj.optInt("infoComplete", infoComplete);
		richLevel = obj.optInt("richLevel", richLevel);
		richCurrent = obj.optInt("richCurrent", richCurrent);
		richNext = obj.optInt("richNext", richNext);
		richAll = obj.optInt("richAll", richAll);
		richRank = obj.optString("richRank", richRank);
		glamourRank = obj.optString("glamourRank", glamourRank);
		talkInfo = obj.optString("talkInfo", talkInfo);
		marryInfo = obj.optString("marryInfo", marryInfo);
		headBig = obj.optString("headBig", headBig);
		marryValue = obj.optInt("marryValue", marryValue);
		valueNext = obj.optInt("valueNext", valueNext);
		glamourValueAll = obj.optInt("glamourValueAll", glamourValueAll);
		glamourValueCurrent = obj.optInt("glamourValueCurrent", glamourValueCurrent);
		glamourValueNext = obj.optInt("glamourValueNext", glamourValueNext);
		voiceTime = obj.optInt("voiceTime", voiceTime);
		voiceUrl = obj.optString("voiceUrl", voiceUrl);
		vipValueNext = obj.optInt("vipValueNext", vipValueNext);
		cardState = obj.optInt("cardState", cardState);
		headDecoration = obj.optInt("headDecoration", headDecoration);
		lastUpdateTime = obj.optString("lastUpdateTime", lastUpdateTime);
		lastRequestTime = obj.optString("lastRequestTime", lastRequestTime);
		imageUrl = obj.optString("imageUrl", imageUrl);
		userName = obj.optString("userName", userName);
		sex = obj.optInt("sex", sex);
		dis = obj.optString("dis", dis);
		hot = obj.optString("hot", hot);
		lasttime = obj.optString("lasttime", lasttime);
		declaration = obj.optString("declaration", declaration);
		visistCount = obj.optInt("visistCount", visistCount);
		editTime = obj.optString("editTime", editTime);
		// Read as long, so totals beyond int range are kept whole.
		mobileGlamour = obj.optLong("mobileGlamour", mobileGlamour);
		mobileRich = obj.optLong("mobileRich", mobileRich);
		praiseCnt = obj.optInt("praiseCnt", praiseCnt);
		giftCount = obj.optInt("giftCount", giftCount);
		status = obj.optString("status", status);
		wallPaper = obj.optString("wallPaper", wallPaper);
		registdate = obj.optString("registdate", registdate);
		profes = obj.optInt("profes", profes);
		company = obj.optString("company", company);
		school = obj.optString("school", school);
		interest = obj.optString("interest", interest);
		alwaysPlace = obj.optString("alwaysPlace", alwaysPlace);
		addTime = obj.optString("addTime", addTime);
		backBeans = obj.optString("backBeans", backBeans);
		fanType = obj.optString("fanType", fanType);
		unitPrice = obj.optString("unitPrice", unitPrice);
		count = obj.optString("count", count);
		type = obj.optInt("type", type);
		code = obj.optInt("code", code);
		tradeKey = obj.optString("tradeKey", tradeKey);
		startCount = obj.optString("startCount", startCount);
		intro = obj.optString("intro", intro);
		remark = obj.optString("remark", remark);
		icon = obj.optString("icon", icon);
		inviteDes = obj.optString("inviteDes", inviteDes);
		vipType = obj.optInt("vipType", vipType);
		authLevel = obj.optInt("authLevel", authLevel);
		nameStyle = obj.optInt("nameStyle", nameStyle);
		isFollow = obj.optInt("isFollow", isFollow);
		isLive = obj.optInt("isLive", isLive);
		fansNum = obj.optInt("fansNum", fansNum);
		followNum = obj.optInt("followNum", followNum);
		friendNum = obj.optInt("friendNum", friendNum);
		liveNum = obj.optInt("liveNum", liveNum);
		jewelSend = obj.optInt("jewelSend", jewelSend);
		score = obj.optInt("score", score);
		// This "value" goes into the value field only; relation and valueCurrent are not touched
		// here.
		value = obj.optInt("value", value);
		liveType = obj.optInt("liveType", liveType);
		isManager = obj.optInt("isManager", isManager);
		blackState = obj.optInt("blackState", blackState);
		reward = obj.optInt("reward", reward);
	}

	/**
	 * Copies core fields into the second set only after the merge, so these copies reflect the
	 * keys just read. Any "userName", "imageUrl", "sex", "dis", "declaration" or "lasttime" key in
	 * the reply is overwritten by the copy.
	 */
	public void unmashalnearby(JSONObject obj) {
		unmashalUser(obj);
		// 附近的人(NearUserAdapter、NearybysDao)读昵称、头像、性别、距离、签名和上次登录时间
		userName = name;
		imageUrl = head;
		sex = gender;
		dis = distance;
		declaration = about;
		lasttime = onlineTime;
	}

	/**
	 * Personal info replies use the same merge rules as unmashalUser, so a partial reply updates
	 * only the keys it carries.
	 */
	public void unmashalPersonalInfo(JSONObject obj) {
		unmashalUser(obj);
	}

	/**
	 * Identical to unmashalPersonalInfo; being logged out changes nothing in parsing.
	 */
	public void unmashalPersonalInfo_unlogin(JSONObject obj) {
		unmashalUser(obj);
	}

	/**
	 * Each of the following wrappers merges through unmashalUser in the same way.
	 */
	public void unmashalFriends(JSONObject obj) {
		unmashalUser(obj);
	}

	public void unmashalMeetList(JSONObject obj) {
		unmashalUser(obj);
	}

	public void unmashalPraised(JSONObject obj) {
		unmashalUser(obj);
	}

	public void unmashalVisit(JSONObject obj) {
		unmashalUser(obj);
	}

	public void unmashalaround(JSONObject obj) {
		unmashalUser(obj);
	}

	public void unmashalreg(JSONObject obj) {
		unmashalUser(obj);
	}

	/**
	 * Merges a followed-user row through unmashalUser.
	 */
	public void FocusList(JSONObject obj) {
		unmashalUser(obj);
	}

	public void buySingnLevel(JSONObject obj) {
		unmashalUser(obj);
	}

	public void merchandise(JSONObject obj) {
		unmashalUser(obj);
	}

	public void mobile_card_list(JSONObject obj) {
		unmashalUser(obj);
	}

	/**
	 * 排行榜中的用户，type为排行类型
	 */
	public void statList(JSONObject obj, int type) {
		// The merge runs first so that the type argument below replaces any "type" key read from
		// obj.
		unmashalUser(obj);
		// For example, a reply carrying "type": 3, parsed with type 5, ends with type 5.
		this.type = type;
	}
}
