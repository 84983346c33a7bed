/*
 * Holds a gift description and image read by analyzePropExtra. Null input leaves both fields
 * unchanged, while a missing key sets its field to "", the same rule GiftInfo's parser follows.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GiftInfoExtra implements Serializable {
	private static final long serialVersionUID = 1L;
	private String giftDes;
	private String giftImage;

	public String getGiftDes() {
		return giftDes;
	}

	public void setGiftDes(String giftDes) {
		this.giftDes = giftDes;
	}

	public String getGiftImage() {
		return giftImage;
	}

	public void setGiftImage(String giftImage) {
		this.giftImage = giftImage;
	}

	public void analyzePropExtra(JSONObject json) {
		if (json == null)
			return;
		giftDes = json.optString("giftDes");
		giftImage = json.optString("giftImage");
	}

}
