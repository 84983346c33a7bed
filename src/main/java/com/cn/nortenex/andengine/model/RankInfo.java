/*
 * Holds one row of a ranking list, or the caller's own standing, filled by whichever unmashal
 * method matches the list. unmashalRichRank and unmashalGalmourRank first run unmashalCommonRank
 * for uid, picture and value, then add name and VIP level. unmashalCloseRank reads a user/partner
 * pair, and unmashalMyRank reads only the caller's rank strings. The methods share fields such as
 * uid, imageUrl, value, richValue and galmourValue, so a later call overwrites what an earlier one
 * set on the same instance.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class RankInfo implements Serializable {

    private static final long serialVersionUID = 3508745253739049466L;
    private String imageUrl;
    private String uid;
    private String userName;
    private long rich;
    private long galmour;
    private String mobileGlamourRank;  //手机魅力排行信息
    private String mobileRichRank;  //手机财富排行信息
    private String richValue;  //财富值
    private String galmourValue; //魅力值
    private boolean married;
    private String tName;
    private String tHead;
    private String tid;
    /**
     * Starts at -1, and none of the unmashal methods assign it, so it changes only through
     * setMarryLevel.
     */
    private int marryLevel = -1;
    /**
     * Filled from the "value" key by unmashalCommonRank and by unmashalCloseRank.
     */
    private int value;
    private int vipCode;   //vip的等级
    /**
     * Set only through setT_VipCode; no decoder here reads a key into it.
     */
    private int t_VipCode;
    public int getT_VipCode() {
        return t_VipCode;
    }

    public void setT_VipCode(int t_VipCode) {
        this.t_VipCode = t_VipCode;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getMarryLevel() {
        return marryLevel;
    }

    public void setMarryLevel(int marryLevel) {
        this.marryLevel = marryLevel;
    }

    

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String gettName() {
        return tName;
    }

    public void settName(String tName) {
        this.tName = tName;
    }

    public String gettHead() {
        return tHead;
    }

    public void settHead(String tHead) {
        this.tHead = tHead;
    }

    public int getVipCode() {
        return vipCode;
    }

    public void setVipCode(int vipCode) {
        this.vipCode = vipCode;
    }

    public String getMobileGlamourRank() {
        return mobileGlamourRank;
    }

    public void setMobileGlamourRank(String mobileGlamourRank) {
        this.mobileGlamourRank = mobileGlamourRank;
    }

    public String getMobileRichRank() {
        return mobileRichRank;
    }

    public void setMobileRichRank(String mobileRichRank) {
        this.mobileRichRank = mobileRichRank;
    }

    public String getRichValue() {
        return richValue;
    }

    public void setRichValue(String richValue) {
        this.richValue = richValue;
    }

    public String getGalmourValue() {
        return galmourValue;
    }

    public void setGalmourValue(String galmourValue) {
        this.galmourValue = galmourValue;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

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

    public long getRich() {
        return rich;
    }

    public void setRich(long rich) {
        this.rich = rich;
    }

    public long getGalmour() {
        return galmour;
    }

    public void setGalmour(long galmour) {
        this.galmour = galmour;
    }

    /**
     * Reads and writes the married field, which unmashalCloseRank fills from "married".
     */
    public boolean isMarrayed() {
        return married;
    }

    public void setMarrayed(boolean marrayed) {
        this.married = marrayed;
    }

    public void unmashalCommonRank(JSONObject json) {
        // optString without a fallback still gives the empty string when "uid" is absent, as
        // org.json defines it.
        this.uid = json.optString("uid");
        this.imageUrl = json.optString("pic", "");
        this.value = json.optInt("value", 0);
    }
    public void unmashalCloseRank(JSONObject json) {
        this.uid = json.optString("uid", "");
        // Pair rows use "upic" and "tpic" for the two pictures, unlike "pic" in the common layout.
        this.imageUrl = json.optString("upic", "");
        this.tid = json.optString("tid", "");
        this.tHead = json.optString("tpic", "");
        this.value = json.optInt("value", 0);
        this.married = json.optBoolean("married");
    }

    /**
     * 财富排行：的一项，"value"为财富值
     */
    public void unmashalRichRank(JSONObject json) {
        unmashalCommonRank(json);
        this.userName = json.optString("name", "");
        this.vipCode = json.optInt("vipLevel", 0);
        // The same "value" key is read three ways: as an int into value by unmashalCommonRank, as
        // a long into rich, and as text into richValue. For {"value":1200}, all three hold 1200.
        this.rich = json.optLong("value", 0);
        this.richValue = json.optString("value", "");
    }

    /**
     * 魅力排行的一项，"value"为魅力值
     */
    public void unmashalGalmourRank(JSONObject json) {
        unmashalCommonRank(json);
        this.userName = json.optString("name", "");
        this.vipCode = json.optInt("vipLevel", 0);
        // Same triple read as in the rich rank, landing in galmour and galmourValue instead.
        this.galmour = json.optLong("value", 0);
        this.galmourValue = json.optString("value", "");
    }

    /**
     * 自己在手机财富、魅力排行中的信息
     */
    public void unmashalMyRank(JSONObject json) {
        this.mobileRichRank = json.optString("mobileRichRank", "");
        this.mobileGlamourRank = json.optString("mobileGlamourRank", "");
        // These keys overwrite richValue and galmourValue, which the rich and glamour decoders
        // fill from "value", so whichever method runs last on an instance decides their content.
        this.richValue = json.optString("richValue", "");
        this.galmourValue = json.optString("galmourValue", "");
    }
}
