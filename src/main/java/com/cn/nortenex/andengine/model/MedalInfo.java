/*
 * Holds one medal's data, filled from a JSON object by unmashalMedal, which also derives the gray
 * image name from the normal one. medalName is not read there and changes only through its setter.
 */
package com.cn.nortenex.andengine.model;

import org.json.JSONObject;

/**
 * 勋章类
 */
public class MedalInfo {
	private int medalId;// 勋章id
	private String medalName;// 勋章名称
	private String medalImage;// 勋章图片名称
	private String medalImage_gray;// 勋章图片名称灰色
	private String medalDes;// 勋章描述
	private int medalStatu;// 0没点亮1点亮

	public String getMedalImage_gray() {
		return medalImage_gray;
	}

	public void setMedalImage_gray(String medalImage_gray) {
		this.medalImage_gray = medalImage_gray;
	}

	public int getMedalId() {
		return medalId;
	}

	public void setMedalId(int medalId) {
		this.medalId = medalId;
	}

	public String getMedalName() {
		return medalName;
	}

	public void setMedalName(String medalName) {
		this.medalName = medalName;
	}

	public String getMedalImage() {
		return medalImage;
	}

	public void setMedalImage(String medalImage) {
		this.medalImage = medalImage;
	}

	public String getMedalDes() {
		return medalDes;
	}

	public void setMedalDes(String medalDes) {
		this.medalDes = medalDes;
	}

	public int getMedalStatu() {
		return medalStatu;
	}

	public void setMedalStatu(int medalStatu) {
		this.medalStatu = medalStatu;
	}

	public void unmashalMedal(JSONObject jsonObject) {

		// A missing or mistyped key throws and is caught, leaving later fields, including the gray
		// image, unchanged.
		try {
			medalId = jsonObject.getInt("id");
			medalDes = jsonObject.getString("des");
			medalImage = jsonObject.getString("imgurl");
			medalStatu = jsonObject.getInt("status");

			if (medalImage != null) {
				// Every .png in the name is replaced, so star.png becomes star_g.png.
				medalImage_gray = medalImage.replace(".png", "_g.png");
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
}
