/*
 * Re-exports one MutilMediaType constant; the alias is that same object.
 */
package com.cn.nortenex.andengine.model;

/**
 * 图片上传类型：即MutilMediaType中的同名类型
 */
public class ImageUploadType {
	public static final MutilMediaType loveGuessImg = MutilMediaType.loveGuessImg;
}
