/*
 * Holds one row of a user list in one of two shapes. decodeOther fills the single-user slot
 * (name1, head1, uid1, vip1) plus distance, login time, value and profile fields. decodeLove fills
 * both slots of a pair, the "t" keys into slot 1 and the "u" keys into slot 2, along with value
 * and married. Each decoder leaves the other's fields untouched and ignores a null argument.
 * Missing keys become empty strings, 0 or false through the opt readers.
 */
package com.cn.nortenex.andengine.model;

import org.json.JSONObject;

public class RankUserInfo {

    /**
     * Fields ending in 1 and 2 are the two sides of a row; single-user rows use only the 1 fields.
     */
    private String name1;
    private String name2;
    private  String uid1;
    private String uid2;
    private String head1;
    private String head2;
    private String distance;
    private boolean authen;
    private int vip1;  //用户的vip等级
    private int vip2;
    private boolean married;
    /**
     * Filled from the "loginTime" key, not from a key with its own name.
     */
    private String onlineTime;
    private int value;
    
    private int age; //年龄
    private int gender; //性别
    private String title; //称号
    
    public int getAge() {
        return age;
    }
    public int getGender() {
        return gender;
    }
    public String getTitle() {
        return title;
    }
    public void setAge(int age) {
        this.age = age;
    }
    public void setGender(int gender) {
        this.gender = gender;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public int getTeacherLevel() {
        return teacherLevel;
    }
    public void setTeacherLevel(int teacherLevel) {
        this.teacherLevel = teacherLevel;
    }

    /**
     * Declared after its accessors, which Java allows; decodeOther fills it from "teacherLevel".
     */
    private int teacherLevel;  //导师等级
    public String getDistance() {
        return distance;
    }
    public String getHead1() {
        return head1;
    }
    public String getHead2() {
        return head2;
    }
   
    public String getName1() {
        return name1;
    }
    public String getName2() {
        return name2;
    }
    public String getOnlineTime() {
        return onlineTime;
    }
    public String getUid1() {
        return uid1;
    }
    public String getUid2() {
        return uid2;
    }
    public int getVip1() {
        return vip1;
    }
    public int getVip2() {
        return vip2;
    }
    public boolean isAuthen() {
        return authen;
    }
    public boolean isMarried() {
        return married;
    }
    public void setAuthen(boolean authen) {
        this.authen = authen;
    }
    public void setDistance(String distance) {
        this.distance = distance;
    }
    public void setHead1(String head1) {
        this.head1 = head1;
    }
    public void setHead2(String head2) {
        this.head2 = head2;
    }
    public int getValue() {
        return value;
    }
    public void setValue(int value) {
        this.value = value;
    }
    public void setName1(String name1) {
        this.name1 = name1;
    }
    public void setName2(String name2) {
        this.name2 = name2;
    }
    public void setOnlineTime(String onlineTime) {
        this.onlineTime = onlineTime;
    }
    public void setUid1(String uid1) {
        this.uid1 = uid1;
    }
    public void setUid2(String uid2) {
        this.uid2 = uid2;
    }
    public void setVip1(int vip1) {
        this.vip1 = vip1;
    }
    public void setVip2(int vip2) {
        this.vip2 = vip2;
    }
    public void setMarried(boolean married) {
        this.married = married;
    }
    public void decodeOther(JSONObject json) {
        // A null json leaves every field as it was, so callers get defaults instead of an
        // exception.
        if (json != null) {
            
            // distance is kept as the returned text; nothing here parses it into a number.
            this.distance = json.optString("distance");
            this.name1 = json.optString("name");
            this.onlineTime = json.optString("loginTime");
            this.head1 = json.optString("pic");
            this.uid1 = json.optString("uid");
            this.value = json.optInt("value");
            this.vip1 = json.optInt("vipLevel");
            this.authen = json.optBoolean("authen");
            this.age = json.optInt("age");
            this.title = json.optString("title");
            this.gender = json.optInt("gender");
            this.teacherLevel = json.optInt("teacherLevel");
        }
    }
    public void decodeLove(JSONObject json) {
        if (json != null) {
            
            this.distance = json.optString("distance");
            // Slot 1 takes the "t" keys (tname, tpic, tid, tvipLevel) and slot 2 the "u" keys
            // (uname, upic, uid, uvipLevel). Swapping these mappings would reverse what getName1
            // and getName2 return.
            this.name1 = json.optString("tname");
            this.head1 = json.optString("tpic");
            this.uid1 = json.optString("tid");
            this.vip1 = json.optInt("tvipLevel");
            this.name2 = json.optString("uname");
            this.head2 = json.optString("upic");
            this.uid2 = json.optString("uid");
            this.vip2 = json.optInt("uvipLevel");
            this.value = json.optInt("value");
            // married is read only here; decodeOther touches neither it nor slot 2.
            this.married = json.optBoolean("married");
        }
    }
    
}
