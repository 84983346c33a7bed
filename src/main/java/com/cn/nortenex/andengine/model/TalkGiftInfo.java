/*
 * Holds one gift's display text and value figures, filled either from a server JSON object by
 * decodeTalkGift or one field at a time through the setters. Every count or amount is a plain int
 * and every text value is a String.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class TalkGiftInfo implements Serializable{
	/**
	 * 礼物实体类
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private  String  icon;	
	private int  mobileGlamour;//魅力值    
	private int mobileMarry;//结缘值	
	private String   detail;//描述	
	private int mobilePoint;//积分		
	private int     price;//礼物总价
	private String  giftCode;
	private int vipLevel;// vip等级
	private int discount;//折扣百分比
	/**
	 * priceUnit is kept as a String while the other amounts are ints, so a caller that needs it as
	 * a number must parse it.
	 */
	private String priceUnit;//钻石数量
	private int mobileCoin;//糖果
	
	
	
	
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
	public int getMobileGlamour() {
		return mobileGlamour;
	}
	public void setMobileGlamour(int mobileGlamour) {
		this.mobileGlamour = mobileGlamour;
	}
	public int getMobileMarry() {
		return mobileMarry;
	}
	public void setMobileMarry(int mobileMarry) {
		this.mobileMarry = mobileMarry;
	}
	
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public int getMobilePoint() {
		return mobilePoint;
	}
	public void setMobilePoint(int mobilePoint) {
		this.mobilePoint = mobilePoint;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	
	public String getGiftCode() {
		return giftCode;
	}
	public void setGiftCode(String giftCode) {
		this.giftCode = giftCode;
	}
	public int getVipLevel() {
		return vipLevel;
	}
	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}
	public int getDiscount() {
		return discount;
	}
	public void setDiscount(int discount) {
		this.discount = discount;
	}
	
	public String getPriceUnit() {
		return priceUnit;
	}
	public void setPriceUnit(String priceUnit) {
		this.priceUnit = priceUnit;
	}
	
	public int getMobileCoin() {
		return mobileCoin;
	}
	public void setMobileCoin(int mobileCoin) {
		this.mobileCoin = mobileCoin;
	}
	
	/**
	 * Overwrites every field from the object, and a missing key gives "" for text and 0 for
	 * numbers, so a reused instance keeps nothing from an earlier gift. optInt also converts
	 * numeric strings, so "30" gives 30, while a non-numeric value falls back to 0.
	 */
	public void decodeTalkGift(JSONObject obj){
		name = obj.optString("name", "");
		icon = obj.optString("icon", "");
		mobileGlamour = obj.optInt("mobileGlamour", 0);
		mobileMarry = obj.optInt("mobileMarry", 0);
		mobileCoin = obj.optInt("mobileCoin", 0);
		detail = obj.optString("detail", "");
		mobilePoint = obj.optInt("mobilePoint", 0);
		price = obj.optInt("price", 0);
		giftCode = obj.optString("giftCode", "");
		vipLevel = obj.optInt("vipLevel", 0);
		discount = obj.optInt("discount", 0);
		priceUnit = obj.optString("priceUnit", "");
	}
	
	
}
