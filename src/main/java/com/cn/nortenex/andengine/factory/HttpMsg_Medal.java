/*
 * Medal callbacks: a list of MedalInfo, one MedalInfo for activateMedal, or error text.
 */
package com.cn.nortenex.andengine.factory;

import com.cn.nortenex.andengine.model.MedalInfo;

import java.util.List;

/**
 * 
 * 勋章接口
 */
public interface HttpMsg_Medal {
	public void getMedalList(List<MedalInfo> list);

	public void activateMedal(MedalInfo medalInfo);

	/**
	 * 出现错误
	 */
	public void handleErrorInfo(String str);
}
