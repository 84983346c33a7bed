/*
 * Holds one mall product, optionally with order details, filled from server JSON.
 * unmashalGoodsList reads a product-list entry and unmashalOrderList reads an order-list entry.
 * Both build mainPic from a fixed image path, and both share the plain getters and setters.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 商品类
 */
public class GoodsInfo implements Serializable {
	private static final long serialVersionUID = -2126705682512405222L;
	private String goodCode;// 商品code
	private String tradeKey;
	private String goodName;// 商品名称
	private String goodPrice;// 商品价格
	private int exchangeCount;// 兑换数量
	private String mainPic;// 商品小图地址
	private String extPic;// 商品大图
	private String creatDate; // 上架日期
	private String goodDes;// 商品描述

	private String orderId;// 订单id
	private int status;// 订单状态

	/**
	 * Public and static, unlike url_small. Neither unmashal method uses it, and extPic is stored
	 * without any prefix.
	 */
	public static String url_large = "http://www.service.example/site/pic/mall/temp/";
	private String url_small = "http://www.service.example/site/pic/mall/";

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTradeKey() {
		return tradeKey;
	}

	public void setTradeKey(String tradeKey) {
		this.tradeKey = tradeKey;
	}

	public String getCreatDate() {
		return creatDate;
	}

	public void setCreatDate(String creatDate) {
		this.creatDate = creatDate;
	}

	public String getGoodCode() {
		return goodCode;
	}

	public void setGoodCode(String goodCode) {
		this.goodCode = goodCode;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public String getGoodPrice() {
		return goodPrice;
	}

	public void setGoodPrice(String goodPrice) {
		this.goodPrice = goodPrice;
	}

	public String getMainPic() {
		return mainPic;
	}

	public void setMainPic(String mainPic) {
		this.mainPic = mainPic;
	}

	public String getExtPic() {
		return extPic;
	}

	public void setExtPic(String extPic) {
		this.extPic = extPic;
	}

	public String getGoodDes() {
		return goodDes;
	}

	public void setGoodDes(String goodDes) {
		this.goodDes = goodDes;
	}

	public int getExchangeCount() {
		return exchangeCount;
	}

	public void setExchangeCount(int exchangeCount) {
		this.exchangeCount = exchangeCount;
	}

	/**
	 * Keys are read in order, and getString or getInt throws on a missing key, which is caught
	 * here. Fields read before the failing key keep their new values and later ones keep their old
	 * values, so the object can be partly updated.
	 */
	public void unmashalGoodsList(JSONObject obj) {
		try {
			goodCode = obj.getString("code");
			goodName = obj.getString("name");
			goodPrice = obj.getString("price");
			exchangeCount = obj.getInt("sold");
			extPic = obj.getString("extPic");
			// Example: a mainPic of abc becomes url_small followed by abc.png.
			mainPic = url_small + obj.getString("mainPic") + ".png";
			creatDate = obj.getString("createDate");
			tradeKey = obj.getString("tradeKey");
			goodDes = obj.getString("des");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads productId rather than code into goodCode, and leaves exchangeCount, extPic and
	 * tradeKey untouched.
	 */
	public void unmashalOrderList(JSONObject obj) {
		try {
			goodCode = obj.getString("productId");
			goodName = obj.getString("name");
			goodPrice = obj.getString("price");
			mainPic = url_small + obj.getString("mainPic") + ".png";
			creatDate = obj.getString("createDate");
			goodDes = obj.getString("des");
			orderId = obj.getString("orderId");
			status = obj.getInt("status");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
