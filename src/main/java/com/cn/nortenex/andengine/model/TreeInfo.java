/*
 * Holds the state of one tree (level, growth, health, bugs, fruit) plus two GiftInfo items,
 * bugItem and reviveItem. ParseTreeInfo fills the tree fields from a JSON object and builds full
 * image addresses by putting tree_url in front of each picture name and ".png" after it.
 * ParseBugOrRevivePrice separately fills one of the two items from a JSON string. head, otherHead,
 * otherUid, hid, remainDays, actions and hasSelfTree are set only through their setters.
 */
package com.cn.nortenex.andengine.model;

import com.cn.nortenex.andengine.factory.MyTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 树信息类
 *
 */
public class TreeInfo implements Serializable{
	
	private int  treeId;//树的种类
	private String  treeImage;//树的图片
	private int    treeLevel;// 等级
	private int growth;//经验值
	private int health;//健康值
	private int    bugNum;//虫子个数
	private String  fruitImage;//果实图片
	private int  fruitNum;//果实领取个数上限
	private int  fruitNowNum;//目前果实个数
	private int growthNext;//升级所需经验值
	private int remainDays;//剩余时间
	private int  fruitType;//果实类型
	/**
	 * Starts as an empty list, so getActions returns null only after setActions(null). getActions
	 * hands back this same list, so a caller's changes alter this object.
	 */
	private List<String> actions = new ArrayList<String>();
	private String fruitTime;//果实领取的时间
	private String uid;
	private String head;
	private String otherHead;
	private String tid;
	private String levelName;
    private GiftInfo bugItem;
    private GiftInfo  reviveItem;
    private String otherUid;
    private String hid;
	
    /**
     * This is an instance field, so changing it before ParseTreeInfo changes the image addresses
     * built for that instance only.
     */
    public String tree_url = "http://static.app.example/pic/tree/";
    
	public int getFruitType() {
		return fruitType;
	}
	public void setFruitType(int fruitType) {
		this.fruitType = fruitType;
	}
	
	
	public int getRemainDays() {
		return remainDays;
	}
	public void setRemainDays(int remainDays) {
		this.remainDays = remainDays;
	}
	public GiftInfo getBugItem() {
		return bugItem;
	}
	public void setBugItem(GiftInfo bugItem) {
		this.bugItem = bugItem;
	}
	public GiftInfo getReviveItem() {
		return reviveItem;
	}
	public void setReviveItem(GiftInfo reviveItem) {
		this.reviveItem = reviveItem;
	}
	public List<String> getActions() {
		return actions;
	}
	public void setActions(List<String> actions) {
		this.actions = actions;
	}
	public int getGrowthNext() {
		return growthNext;
	}
	public void setGrowthNext(int growthNext) {
		this.growthNext = growthNext;
	}
	public String getOtherUid() {
		return otherUid;
	}
	public void setOtherUid(String otherUid) {
		this.otherUid = otherUid;
	}
	
	
	public int getTreeId() {
		return treeId;
	}
	public void setTreeId(int treeId) {
		this.treeId = treeId;
	}
	public String getTreeImage() {
		return treeImage;
	}
	public void setTreeImage(String treeImage) {
		this.treeImage = treeImage;
	}
	public int getTreeLevel() {
		return treeLevel;
	}
	public void setTreeLevel(int treeLevel) {
		this.treeLevel = treeLevel;
	}
	public int getGrowth() {
		return growth;
	}
	public void setGrowth(int growth) {
		this.growth = growth;
	}
	
	
	public int getHealth() {
		return health;
	}
	public void setHealth(int health) {
		this.health = health;
	}
	
	
	public int getBugNum() {
		return bugNum;
	}
	public void setBugNum(int bugNum) {
		this.bugNum = bugNum;
	}
	public String getFruitImage() {
		return fruitImage;
	}
	public void setFruitImage(String fruitImage) {
		this.fruitImage = fruitImage;
	}
	public int getFruitNum() {
		return fruitNum;
	}
	public void setFruitNum(int fruitNum) {
		this.fruitNum = fruitNum;
	}
	public int getFruitNowNum() {
		return fruitNowNum;
	}
	public void setFruitNowNum(int fruitNowNum) {
		this.fruitNowNum = fruitNowNum;
	}
	
	public String getFruitTime() {
		return fruitTime;
	}
	public void setFruitTime(String fruitTime) {
		this.fruitTime = fruitTime;
	}
	
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public String getOtherHead() {
		return otherHead;
	}
	public void setOtherHead(String otherHead) {
		this.otherHead = otherHead;
	}
	public String getLevelName() {
		return levelName;
	}
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	
	public String getHid() {
		return hid;
	}
	public void setHid(String hid) {
		this.hid = hid;
	}
	
	
	/**
	 * isHasSelfTree treats any positive value as true: 1 or 2 give true, while 0 or -1 give false.
	 */
	private int hasSelfTree;//是否有树，0没树，1有树

	
	public boolean isHasSelfTree() {
		return hasSelfTree>0;
	}
	public void setHasSelfTree(int treeSelf) {
		this.hasSelfTree = treeSelf;
	}
	
	
	/**
	 * Reads the numeric state with 0 as the fallback, except level, which falls back to 1, so a
	 * missing level shows as level 1.
	 */
	public void ParseTreeInfo(JSONObject jsonObject){
		setTreeId(jsonObject.optInt("id", 0));
		// An address is built only when MyTool.stringValid accepts the name; otherwise the image
		// field keeps its previous value, which is null on a fresh object. For example, treePic
		// "t5" gives tree_url + "t5.png".
		if(MyTool.stringValid(jsonObject.optString("treePic")))
		setTreeImage(new StringBuilder().append(tree_url).append(jsonObject.optString("treePic")).append(".png").toString());
		if(MyTool.stringValid(jsonObject.optString("fruitPic")))
		setFruitImage(new StringBuilder().append(tree_url).append(jsonObject.optString("fruitPic")).append(".png").toString());
		setBugNum(jsonObject.optInt("bugNum", 0));
		setTreeLevel(jsonObject.optInt("level", 1));
		setGrowth(jsonObject.optInt("growth", 0));
		setHealth(jsonObject.optInt("health", 0));
		setFruitType(jsonObject.optInt("fruitType", 0));
		setFruitNum(jsonObject.optInt("fruitNum", 0));
		setFruitNowNum(jsonObject.optInt("fruitNowNum", 0));
		setGrowthNext(jsonObject.optInt("growthNext", 0));
		// fruitTime, uid, tid and levelName use optString without a fallback, so missing keys
		// become "".
		setFruitTime(jsonObject.optString("fruitTime"));
		setUid(jsonObject.optString("uid"));
		setTid(jsonObject.optString("tid"));
		setLevelName(jsonObject.optString("levelName"));
		
	}
	
	/**
	 * bugPrice is JSON text, not an object. The bug flag picks the target: true replaces bugItem
	 * and false replaces reviveItem, each with a new GiftInfo filled by unmashalTree. Nothing
	 * changes when MyTool.stringValid rejects the text.
	 */
	public void ParseBugOrRevivePrice(String bugPrice, boolean bug){
		if(MyTool.stringValid(bugPrice)){
			JSONObject jsonObject;
			try {
				// If the text is not valid JSON, this constructor throws before either item is
				// replaced, so the earlier item stays and the error is only printed.
				jsonObject = new JSONObject(bugPrice);
				if(bug)
				{
					bugItem = new GiftInfo();
					bugItem.unmashalTree(jsonObject);
				}else{
					reviveItem = new GiftInfo();
					reviveItem.unmashalTree(jsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	

}
