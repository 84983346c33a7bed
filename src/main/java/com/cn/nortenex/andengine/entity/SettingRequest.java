/*
 * Plainer names over two UserinfoOperation requests. Arguments are passed through unchanged except
 * for one conversion.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg;

/**
 * 隐身设置的请求（隐身状态与距离的更新1302、隐身侦测列表1317），即 UserinfoOperation 的同名请求。
 */
public class SettingRequest extends UserinfoOperation {

	public SettingRequest(Context context, HttpMsg httpMsg, int type) {
		super(context, httpMsg, type);
	}

	/** 更新隐身设置：隐身状态、侦测人数与隐身距离 */
	public void updateStealthSetting(String uid, String loginKey, long hide, int detectionCount, int distanceType,
			boolean distance) {
		// hide is narrowed from long to int, so values beyond int range wrap; for example 1L stays
		// 1.
		updateOnline(uid, loginKey, (int) hide, detectionCount, distanceType, distance);
	}

	/** 隐身侦测列表 */
	public void queryStealthDetections(String uid, String loginKey) {
		getStealthDectionList(uid, loginKey);
	}
}
