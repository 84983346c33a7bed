/*
 * Holds one scene item read by one of four decoders, each for a different reply.
 * decodeSecnceCarInfo handles a priced listing, decodeScenceVipInfo a VIP entry with tips and
 * ownership, decodeScenceMine an owned item with expiry and status, and decodeVipDetail a detail
 * page. name, icon, sceneCode and vipSceneCode are shared between decoders, so a later call
 * overwrites them while other fields from an earlier call stay in place. Every decoder uses json
 * at once, so a null argument throws NullPointerException.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ScenceInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String name;
    private String icon;
    private int price;
    private int sceneCode;
    private int parentCode;
    private int priceUnit;
    private String tips;
    private String url;
    private String vipString;  //提示vip的话语
    /**
     * Integer read from "hasOwn", 0 when absent; only decodeScenceVipInfo sets it.
     */
    private int hasOwn; 
    private String detail;  //详细说明
    private String expireDate; //到期日期
    private String expireString;  //到期描述
    private String imgurl;
    /**
     * Read from "vipScene" by decodeScenceVipInfo but from "vipSceneCode" by decodeVipDetail, so
     * the key depends on which reply is decoded.
     */
    private int vipSceneCode;

    private int status;  //状态
    /**
     * Filled only by decodeScenceMine, from "stopType".
     */
    private int stopType;
    

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStopType() {
        return stopType;
    }

    public void setStopType(int shopType) {
        this.stopType = shopType;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getExpireString() {
        return expireString;
    }

    public void setExpireString(String expireString) {
        this.expireString = expireString;
    }
    
    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public int getVipSceneCode() {
        return vipSceneCode;
    }

    public void setVipSceneCode(int vipSceneCode) {
        this.vipSceneCode = vipSceneCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getSceneCode() {
        return sceneCode;
    }

    public void setSceneCode(int sceneCode) {
        this.sceneCode = sceneCode;
    }

    public int getParentCode() {
        return parentCode;
    }

    public void setParentCode(int parentCode) {
        this.parentCode = parentCode;
    }

    public int getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(int priceUnit) {
        this.priceUnit = priceUnit;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVipString() {
        return vipString;
    }

    public void setVipString(String vipString) {
        this.vipString = vipString;
    }

    public int getHasOwn() {
        return hasOwn;
    }

    public void setHasOwn(int hasOwn) {
        this.hasOwn = hasOwn;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }
    public void decodeSecnceCarInfo(JSONObject json) {
        // price and priceUnit are read only here; an absent price defaults to 0.
        this.name = json.optString("name", "");
        this.icon = json.optString("icon", "");
        this.price = json.optInt("price", 0);
        this.sceneCode = json.optInt("sceneCode", 0);
        this.parentCode = json.optInt("parentCode", 0);
        this.priceUnit = json.optInt("priceUnit", 0);
    }

    /**
     * Does not set price or parentCode; they keep whatever an earlier call or setter left.
     */
    public void decodeScenceVipInfo(JSONObject json) {
        this.name = json.optString("name", "");
        this.icon = json.optString("icon", "");
        this.sceneCode = json.optInt("sceneCode", 0);
        this.tips = json.optString("tips", "");
        this.url = json.optString("url", "");
        this.vipString = json.optString("vipString", "");
        // With {"hasOwn":1} this gives 1; without the key it gives 0, the same as an explicit 0.
        this.hasOwn = json.optInt("hasOwn",0);
        this.vipSceneCode = json.optInt("vipScene", 0);
    }
    public void decodeScenceMine(JSONObject json) {
        this.name = json.optString("name", "");
        this.icon = json.optString("icon", "");
        this.sceneCode = json.optInt("sceneCode", 0);
        this.parentCode = json.optInt("parentCode", 0);
        // expireDate stays as the received text; status and stopType default to 0 when absent.
        this.expireDate = json.optString("expireDate", "");
        this.status = json.optInt("status", 0);
        this.stopType = json.optInt("stopType", 0);
    }
    public void decodeVipDetail(JSONObject json) {
        // Leaves name, icon and price untouched, so a detail decode on an instance already filled
        // by a listing decoder keeps those values.
        this.detail = json.optString("detail", "");
        this.expireString = json.optString("expireString", "");
        this.imgurl = json.optString("imgurl", "");
        this.sceneCode = json.optInt("sceneCode", 0);
        this.vipSceneCode = json.optInt("vipSceneCode", 0);
    }
}
