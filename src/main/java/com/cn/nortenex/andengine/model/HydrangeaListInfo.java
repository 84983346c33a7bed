/*
 * Plain Serializable bean for one gift-list item, with no parsing; values come only through
 * setters. Unlike GiftInfo, mobileGlamour and isBroadcast are ints here, so copying between the
 * two types needs conversion: GiftInfo's text "30" must be parsed to 30, and its boolean broadcast
 * needs an explicit mapping to this int.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

public class HydrangeaListInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int giftCode;
	/**
	 * price, priceUnit and discount are stored independently; nothing here applies the discount to
	 * the price, so any adjusted price has to be computed by the caller.
	 */
	private int price;
	private int priceUnit;
	private int discount;
	private String icon;
	private String name;
	private int vipLevel;
	private int isBroadcast;
	private int mobileGlamour;
	/**
	 * mobileCoin, mobileMarry and mobilePoint start at 0 and change only through their setters.
	 */
	private int mobileCoin;
	private int mobileMarry;
	private String detail;
	private int mobilePoint;

	public int getGiftCode() {
		return giftCode;
	}

	public void setGiftCode(int giftCode) {
		this.giftCode = giftCode;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getPriceUnit() {
		return priceUnit;
	}

	public void setPriceUnit(int priceUnit) {
		this.priceUnit = priceUnit;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public int getIsBroadcast() {
		return isBroadcast;
	}

	public void setIsBroadcast(int isBroadcast) {
		this.isBroadcast = isBroadcast;
	}

	public int getMobileGlamour() {
		return mobileGlamour;
	}

	public void setMobileGlamour(int mobileGlamour) {
		this.mobileGlamour = mobileGlamour;
	}

	public int getMobileCoin() {
		return mobileCoin;
	}

	public void setMobileCoin(int mobileCoin) {
		this.mobileCoin = mobileCoin;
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

}
