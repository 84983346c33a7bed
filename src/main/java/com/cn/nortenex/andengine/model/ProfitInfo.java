/*
 * Holds data from three different coin-exchange replies, and each decode method fills only its own
 * group of fields. decodeProfitInfo fills code, coin, jewel, name and url. decodeDrawInfo fills
 * the binding and follow flags, rate and the remaining amounts. decodeHistory fills one history
 * record's id, amt, time and uid. Fields outside a call's group keep their previous values, so one
 * instance can carry several groups if decoders run in turn. Each decoder calls methods on json
 * directly, so a null argument throws NullPointerException.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ProfitInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private int code;  //兑换的商品编码
    private int coin; //兑换的数量
    private String jewel;  //兑换的钻石数量
    private String name;
    private String url;
    /**
     * The fields from here through followUrl are filled only by decodeDrawInfo or by their
     * setters.
     */
    private boolean boundFlag;
    private int rate;
    private int remainCoin;
    private int remainTodayAmt;
    private int remainTotalAmt;
    private boolean wcBind;  //是否绑定微信
    private boolean followFlag;  //是否关注
    private String followUrl;
    
    
    /**
     * Per-record history fields, filled by decodeHistory.
     */
    private int id;
    private int amt;
    private String time;
    private String uid;
    
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getJewel() {
        return jewel;
    }

    public void setJewel(String jewel) {
        this.jewel = jewel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void decodeProfitInfo(JSONObject json) {
        // Missing keys fall back to 0 or the empty string, so an empty object gives code 0 and
        // jewel "", never null.
        this.code = json.optInt("code", 0);
        this.coin = json.optInt("coin", 0);
        this.jewel = json.optString("jewel", "");
        this.name = json.optString("name", "");
        this.url = json.optString("url", "");
    }

    public boolean isBoundFlag() {
        return boundFlag;
    }

    public void setBoundFlag(boolean boundFlag) {
        this.boundFlag = boundFlag;
    }

    public int getRate() {
        return rate;
    }

    public boolean isWcBind() {
        return wcBind;
    }

    public void setWcBind(boolean wcBind) {
        this.wcBind = wcBind;
    }

    public boolean isFollowFlag() {
        return followFlag;
    }

    public void setFollowFlag(boolean followFlag) {
        this.followFlag = followFlag;
    }

    public String getFollowUrl() {
        return followUrl;
    }

    public void setFollowUrl(String followUrl) {
        this.followUrl = followUrl;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getRemainCoin() {
        return remainCoin;
    }

    public void setRemainCoin(int remainCoin) {
        this.remainCoin = remainCoin;
    }

    public int getRemainTodayAmt() {
        return remainTodayAmt;
    }

    public void setRemainTodayAmt(int remainTodayAmt) {
        this.remainTodayAmt = remainTodayAmt;
    }

    public int getRemainTotalAmt() {
        return remainTotalAmt;
    }

    public void setRemainTotalAmt(int remainTotalAmt) {
        this.remainTotalAmt = remainTotalAmt;
    }
    //硬币提现兑换信息
    public void decodeDrawInfo(JSONObject json) {
        this.boundFlag = json.optBoolean("boundFlag", false);
        // wcBind is not read from any key: it is true exactly when the reply carries a followFlag
        // key. For example, {"followFlag":false} gives wcBind true and followFlag false, while {}
        // gives both false.
        if (json.has("followFlag")) {
            
            this.wcBind = true;
            this.followFlag = json.optBoolean("followFlag", false);
        } else {
            this.wcBind = false;
            this.followFlag = false;
        }
        this.followUrl = json.optString("followUrl", "");
        // The remaining counts default to 0 when absent, which looks the same as a real zero.
        this.rate = json.optInt("rate", 0);
        this.remainCoin = json.optInt("remainCoin", 0);
        this.remainTodayAmt = json.optInt("remainTodayAmt", 0);
        this.remainTotalAmt = json.optInt("remainTotalAmt", 0);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAmt() {
        return amt;
    }

    public void setAmt(int amt) {
        this.amt = amt;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
    public void decodeHistory(JSONObject json) {
        // Each key is read on its own, so a reply with only "time" leaves amt and id at 0.
        this.amt = json.optInt("amt", 0);
        this.id = json.optInt("id", 0);
        this.time = json.optString("time", "");
        this.uid = json.optString("uid", "");
    }
}
