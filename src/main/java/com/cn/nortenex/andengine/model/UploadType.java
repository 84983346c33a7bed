/*
 * Exposes two MutilMediaType constants under another class name. They are the same instances, so
 * == comparisons with the originals hold.
 */
package com.cn.nortenex.andengine.model;

/**
 * 上传类型：即MutilMediaType中的同名类型
 */
public class UploadType {
	public static final MutilMediaType talkPic = MutilMediaType.talkPic;
	public static final MutilMediaType sendbroadcast = MutilMediaType.sendbroadcast;
}
