/*
 * Models one feed post, or one comment or notice about a post, decoded from several server JSON
 * shapes. Each unmashal method maps its own shape's key names onto the shared fields, so the same
 * field can mean different things by path: id is the post's own id in the post decoders but the
 * parent post's id in the comment decoders. A decoder writes only the fields it knows and leaves
 * the others as they were, so an object is normally built by a single decoder on a fresh instance.
 * The setters let callers patch counts or flags afterwards.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class TalkInfo  implements Serializable{

	private static final long serialVersionUID = -2904400179379979664L;
	/**
	 * In the comment decoders, id holds the parent post's id (from "dtId" or "tid") and commentId
	 * holds the comment's own id.
	 */
	private int id, giftNum;					// 说说动态ID或点赞ID
	private  int type;
	private String tags;//标签
	private String location;//说说所在地
	/**
	 * sex and gender are both read from the "gender" key, but sex falls back to 1 and gender to 0,
	 * so they differ only when the key is absent.
	 */
	private int sex, age, commentCount, praiseCount,  commentId, vipCode,teacherLevel,isAuth;
	private String headUrl, userName, talkContent, time;		// 头像，昵称，说说内容，说说发布时间
	private String uid,dis;
	private String talkImage;	// 内容大图
	private String talkSmallImage;	// 说说内容缩略图
	/**
	 * None of the decoders writes isSelf; it changes only through setSelf.
	 */
	private boolean isPraise, isSelf;				// 是否已点赞／是否自己发布的
	private String atMsg;
	private String replayMsg;
	private String replyContent, replyUid, replyName;
	private String title;
	private int topicAct;
	private int gender;
	private String topicName;
	private String topicId;
	private String topicUid,weight;
	private String shareImgUrl,tagImgUrls;
	
	/**
	 * Both are 0 whenever the JSON lacks them, since optInt is called without a fallback.
	 */
	private int picHeight,picWidth;

	
	

	public String getTagImgUrls() {
		return tagImgUrls;
	}
	public void setTagImgUrls(String tagImgUrls) {
		this.tagImgUrls = tagImgUrls;
	}
	public String getShareImgUrl() {
		return shareImgUrl;
	}
	public void setShareImgUrl(String shareImgUrl) {
		this.shareImgUrl = shareImgUrl;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	
	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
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
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTalkImage() {
		return talkImage;
	}
	public void setTalkImage(String talkImage) {
		this.talkImage = talkImage;
	}
	
	public String getTalkSmallImage() {
		return talkSmallImage;
	}
	public void setTalkSmallImage(String talkSmallImage) {
		this.talkSmallImage = talkSmallImage;
	}
	public String getTalkContent() {
		return talkContent;
	}
	public void setTalkContent(String talkContent) {
		this.talkContent = talkContent;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	
	public int getVipCode() {
		return vipCode;
	}
	public void setVipCode(int vipCode) {
		this.vipCode = vipCode;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public int getPraiseCount() {
		return praiseCount;
	}
	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}
	public boolean isPraise() {
		return isPraise;
	}
	public void setPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}
	public int getCommentId() {
		return commentId;
	}
	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}
	public String getAtMsg() {
		return atMsg;
	}
	public void setAtMsg(String atMsg) {
		this.atMsg = atMsg;
	}
	public boolean isSelf() {
		return isSelf;
	}
	public void setSelf(boolean isSelf) {
		this.isSelf = isSelf;
	}
	public String getReplyContent() {
		return replyContent;
	}
	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}
	
	public String getReplyUid() {
		return replyUid;
	}
	public void setReplyUid(String replyUid) {
		this.replyUid = replyUid;
	}
	public String getReplyName() {
		return replyName;
	}
	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	
	public String getReplayMsg() {
		return replayMsg;
	}
	public void setReplayMsg(String replayMsg) {
		this.replayMsg = replayMsg;
	}
	
	
	public int getIsAuth() {
		return isAuth;
	}
	public int getTeacherLevel() {
		return teacherLevel;
	}
	
	public String getTitle() {
		return title;
	}
	public void setIsAuth(int isAuth) {
		this.isAuth = isAuth;
	}
	
	public void setTeacherLevel(int teacherLevel) {
		this.teacherLevel = teacherLevel;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTopicId() {
		return topicId;
	}
	public String getTopicName() {
		return topicName;
	}
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}
	
	public String getTopicUid() {
		return topicUid;
	}
	
	
	public void setTopicUid(String topicUid) {
		this.topicUid = topicUid;
	}
	
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	
	public int getGiftNum() {
		return giftNum;
	}
	public void setGiftNum(int  giftNum) {
		this.giftNum = giftNum;
	}
	
	public void setTopicAct(int topicAct) {
		this.topicAct = topicAct;
	}
	public int getTopicAct() {
		return topicAct;
	}
	
	public int getPicHeight() {
		return picHeight;
	}
	public int getPicWidth() {
		return picWidth;
	}
	public void setPicHeight(int picHeight) {
		this.picHeight = picHeight;
	}
	public void setPicWidth(int picWidth) {
		this.picWidth = picWidth;
	}


	/**
	 * Decodes the list shape: counts come from "commentCnt" and "likeCnt", images from "images"
	 * and "smallImages", and the post id from "tid", which is -1 when absent. Keys read without a
	 * fallback (title, topicName, topicId) become "" when absent, and the ints read that way
	 * become 0. Every call here is an opt lookup, so a missing key yields its default rather than
	 * an exception.
	 */
	public void unmashalTalkInfo(JSONObject obj) throws Exception{
		commentCount = obj.optInt("commentCnt",0);
		talkContent  = obj.optString("context","");
		talkImage = obj.optString("images", "");
		talkSmallImage = obj.optString("smallImages", "");
		praiseCount = obj.optInt("likeCnt",0);
		id = obj.optInt("tid",-1);
		uid = obj.optString("uid","");
		time = obj.optString("time", "");
		// optBoolean gives true for a boolean true or the string "true" in any case; anything
		// else, including a missing key, gives false.
		isPraise = obj.optBoolean("like",false);
		userName = obj.optString("name", "");
		headUrl = obj.optString("head","");
		// For example, {"gender":2} gives sex 2 and gender 2, while {} gives sex 1 and gender 0.
		sex = obj.optInt("gender", 1);
		age = obj.optInt("age", 0);
		giftNum = obj.optInt("giftNum",0);
		// On this path vipCode is read from "vipLevel"; unmashalInfo reads it from "vipCode"
		// instead.
		vipCode = obj.optInt("vipLevel", 0);
		title = obj.optString("title");
		teacherLevel = obj.optInt("teacherLevel", 0);
		isAuth = obj.optInt("isAuth",0);
		dis = obj.optString("dis","");
		atMsg = obj.optString("atMsg", "");
		gender = obj.optInt("gender");
		topicName = obj.optString("topicName");
		topicId = obj.optString("topicId");
		// topicAct is read from "isEvent" and is 0 when that key is absent.
		topicAct = obj.optInt("isEvent");
		picHeight = obj.optInt("picHeight");
		picWidth = obj.optInt("picWidth");
	}
	
	
	/**
	 * Decodes the detail shape, whose keys differ from the list shape: id from "id", the head
	 * image from "headImgurl", images from "imgUrls" and "smallImgUrls", time from "createTime"
	 * and the like flag from "liked". Unlike unmashalTalkInfo, it also fills location, tags,
	 * shareImgUrl and tagImgUrls.
	 */
	public void unmashalInfo(JSONObject obj) throws Exception {
		id = obj.optInt("id", -1);//说说ID
		uid = obj.optString("uid", "");
		userName = obj.optString("name", "");
		age = obj.optInt("age", 0);
		sex = obj.optInt("gender", 1);
		gender = obj.optInt("gender");
		isAuth = obj.optInt("isAuth",0);
		vipCode = obj.optInt("vipCode", 0);
		title = obj.optString("title");
		headUrl = obj.optString("headImgurl", "");//头像地址
		talkContent = obj.optString("context", "");//说说内容		
		commentCount = obj.optInt("commenCnt", 0);//说说评论数
		praiseCount = obj.optInt("likeCnt", 0);//说说点赞数
		talkImage = obj.optString("imgUrls", "");//说说大图
		talkSmallImage = obj.optString("smallImgUrls", "");//说说小图
		time = obj.optString("createTime", "");//说说创建时间
		isPraise = obj.optBoolean("liked", false);//说说点赞过
		atMsg = obj.optString("atMsg","");//说说评论人昵称
		topicName = obj.optString("topicName","");//主题名字
		// topicId falls back to "0" here, so a post without a topic gets "0" on this path but ""
		// from unmashalTalkInfo.
		topicId = obj.optString("topicId","0");//主题
		location = obj.optString("location","");//地点
		tags = obj.optString("tags","");//标签
		shareImgUrl = obj.optString("shareImgUrl","");//分享的图片
		tagImgUrls = obj.optString("tagImgUrls","");//标签的图片
		giftNum = obj.optInt("giftNum",0);//收到礼物数量
		teacherLevel = obj.optInt("teacherLevel", 0);
		dis = obj.optString("dis","");
		topicAct = obj.optInt("isEvent");
		picHeight = obj.optInt("picHeight");
		picWidth = obj.optInt("picWidth");
	}
	
	/**
	 * Writes only weight, id and talkImage. weight stays text and is "" when absent, and id is -1
	 * when "tid" is missing.
	 */
	public void unmashalTalkTop(JSONObject obj){
		weight = obj.optString("weight");
		id = obj.optInt("tid", -1);
		talkImage = obj.optString("picUrl");
	}
	
	/**
	 * Fills only replyContent, talkImage, atMsg, id and type. id and type fall back to 0, not -1,
	 * so on this path an absent id cannot be told from an id of 0.
	 */
	public void unmashalSelfTalkInfo(JSONObject obj) throws Exception{
		replyContent = obj.optString("content", "");
		talkImage = obj.optString("images", "");
		atMsg = obj.optString("atMsg","");
		id = obj.optInt("id");
		type = obj.optInt("type");
	}
	
	/**
	 * Decodes one comment under a post: the commenter's uid and name go into replyUid and
	 * replyName, so uid and userName are left untouched.
	 */
	public void unmashalTalkCommentList(JSONObject obj) throws Exception{
		commentId = obj.optInt("id", -1); 					// 评论ID
		replyUid = obj.optString("uid", "");				// 评论人id
		replyName = obj.optString("name", "");				// 评论人name
		// These key spellings must match the server's exactly; any mismatch silently yields ""
		// instead of an error.
		replyContent = obj.optString("replayContext", "");
		headUrl = obj.optString("headImgurl", "");
		vipCode = obj.optInt("vipCode");
		atMsg =obj.optString("atMsg", "");
		replayMsg = obj.optString("reyAtMsg","");
		id = obj.optInt("dtId", -1);
		time = obj.optString("replayDate", "");
		
	}
	
	/**
	 * Fills the same comment fields as unmashalTalkCommentList, but from this shape's keys: text
	 * from "context", head from "head", parent id from "tid", time from "time", replayMsg from
	 * "replyMsg", and vipCode from "vipLevel" (0 when absent).
	 */
	public void unmashalTopicCommentList(JSONObject obj) throws Exception{
		replyContent = obj.optString("context", ""); 			// 评论内容
		headUrl = obj.optString("head", "");				// 头像url
		commentId = obj.optInt("id", -1);						// 评论ID
		replyName = obj.optString("name", "");
		id = obj.optInt("tid", -1);
		time = obj.optString("time", "");
		replyUid = obj.optString("uid", "");				// 评论者id
		atMsg = obj.optString("atMsg", "");
		replayMsg = obj.optString("replyMsg", "");
		vipCode = obj.optInt("vipLevel");
	}
	
	/**
	 * Decodes a notice entry into content text, a thumbnail and an id, with the id falling back to
	 * 0.
	 */
	public void unmashalTalkMessage(JSONObject obj){
		talkContent = obj.optString("content", "");			// 评论内容
		talkSmallImage = obj.optString("image", "");		// 说说 图片
		id = obj.optInt("id");
		// optString turns a numeric 1 into "1", so {"button":1} and {"button":"1"} both give 1.
		// "0", "2" or a missing key give 0.
		topicAct = obj.optString("button","").equals("1")?1:0;
		
	}
	

	
}
