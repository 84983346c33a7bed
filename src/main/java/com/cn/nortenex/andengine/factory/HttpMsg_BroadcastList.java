/*
 * Broadcast page callbacks: current and older FriendDinamicInfo lists, opening a page by uid, and
 * error text.
 */
package com.cn.nortenex.andengine.factory;

import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import java.util.List;

/**
 * 广播相关返回数据的接口
 * 
 */
public interface HttpMsg_BroadcastList {

	/**
	 * Passes the current list along with an int code and two separate FriendDinamicInfo records.
	 */
	public void getBroadcastListNow(List<FriendDinamicInfo> list, int ret,
			FriendDinamicInfo FDinamicInfo, FriendDinamicInfo myDinamicInfo);

	/**
	 * 获取历史广播记录
	 */
	public void getBroadcastListBefore(List<FriendDinamicInfo> list, int info);

	/**
	 * 跳转到玩家个人页面
	 */
	public void enterShow(int uid, boolean isBroadcast);

	/**
	 * 广播页面出现错误
	 */
	public void handleErrorInfo(String str);

}
