/*
 * Models one photo parsed from several JSON shapes: user photos, family-space photos, other users'
 * photos and freshly uploaded photos. The base parser fills the URLs, id, order and like data. The
 * other-photo and upload parsers call it first and then copy the large URL into image. Several
 * getters are aliases over the same fields, so isLike and getLikeState return one value.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

import org.json.JSONObject;

public class UserPhoto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String imageLarge;
	private String imageSmall;
	private int imageID;
	private int sort;
	/**
	 * Holds the "praiseState" number; it is an int, not a boolean, and 0 when the key is missing.
	 */
	private int like;
	private int likeCount;
	private int commentCount;
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public int getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	public int isLike() {
		return like;
	}
	public void setLike(int like) {
		this.like = like;
	}
	
	
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public String getImageLarge() {
		return imageLarge;
	}
	public void setImageLarge(String imageLarge) {
		this.imageLarge = imageLarge;
	}
	public String getImageSmall() {
		return imageSmall;
	}
	public void setImageSmall(String imageSmall) {
		this.imageSmall = imageSmall;
	}
	public int getImageID() {
		return imageID;
	}
	public void setImageID(int imageID) {
		this.imageID = imageID;
	}
	/**
	 * Keys absent from obj leave URLs empty and the id, order and counts at 0; a null obj throws
	 * inside the try and is only printed, leaving the fields as they were.
	 */
	public void unmashalUserPhoto(JSONObject obj){
		try {
			imageLarge = obj.optString("url");
			imageSmall = obj.optString("urlSmall");
			imageID = obj.optInt("id");
			sort = obj.optInt("indexT");
	
			commentCount = obj.optInt("commentNum",0);
			likeCount = obj.optInt("praiseNum",0);
			like = obj.optInt("praiseState",0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	//家人空间相册用
	public void unmashalFamilyPhoto(JSONObject obj){
		// Reads other key names than the user parser and leaves the comment, like and image fields
		// untouched.
		try {
			imageLarge = obj.optString("url");
			imageSmall = obj.optString("smallUrl");
			imageID = obj.optInt("id");
			sort = obj.optInt("orderIndex");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Set only by the other-photo and upload parsers or by setImage, and each parser sets it to
	 * the large URL.
	 */
	private String image;
	private int beanType;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setBeanType(int beanType) {
		this.beanType = beanType;
	}

	//他人相册
	public void unmashalOtherPhoto(JSONObject obj){
		// Must run before the copy so that image takes the URL just parsed rather than an older
		// value.
		unmashalUserPhoto(obj);
		image = imageLarge;
	}

	//上传照片后返回的照片
	public void unmashalUserPhotoUpload(JSONObject obj){
		unmashalUserPhoto(obj);
		image = imageLarge;
		// Defaults to 0 when the reply has no "beanType".
		beanType = obj.optInt("beanType", 0);
	}

	// 点赞状态，与like同一字段
	public int getLikeState() {
		return like;
	}

	public void setLikeState(int likeState) {
		this.like = likeState;
	}

	/**
	 * This getter and the two below are aliases for imageLarge, imageSmall and imageID.
	 */
	public String getImageUrl() {
		return imageLarge;
	}

	public String getThumbUrl() {
		return imageSmall;
	}

	public int getPhotoId() {
		return imageID;
	}
}
