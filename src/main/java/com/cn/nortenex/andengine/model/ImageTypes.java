/*
 * Re-exports three MutilMediaType constants under this class. Each alias refers to the same object
 * as its source, so it compares equal with ==.
 */
package com.cn.nortenex.andengine.model;

/**
 * 图片上传类型：即MutilMediaType中的同名类型
 */
public class ImageTypes {
	public static final MutilMediaType talkPic = MutilMediaType.talkPic;
	public static final MutilMediaType fslPic = MutilMediaType.fslPic;
	public static final MutilMediaType topicAwardImg = MutilMediaType.topicAwardImg;
}
