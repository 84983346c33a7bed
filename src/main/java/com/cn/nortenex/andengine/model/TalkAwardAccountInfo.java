/*
 * Holds one account's uid and its bean, jewel and score balances, filled from a JSON object by
 * decodeAccount.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class TalkAwardAccountInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String uid;
    private int bean;
    private int jewel;
    private int score;
    
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getBean() {
        return bean;
    }

    public void setBean(int bean) {
        this.bean = bean;
    }

    public int getJewel() {
        return jewel;
    }

    public void setJewel(int jewel) {
        this.jewel = jewel;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void decodeAccount(JSONObject obj) {
        // Absent keys give "" for uid and 0 for the counts; a null obj throws NullPointerException
        // before any field is set.
        this.uid = obj.optString("uid", "");
        this.bean = obj.optInt("bean", 0);
        this.jewel = obj.optInt("jewel", 0);
        this.score = obj.optInt("score", 0);
    }

}
