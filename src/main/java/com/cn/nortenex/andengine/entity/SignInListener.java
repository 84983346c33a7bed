package com.cn.nortenex.andengine.entity;

import com.cn.nortenex.andengine.model.UserInfo;

/**
 * 
 * @功能 签到回调接口
 */
public interface SignInListener {
	
	/**
	 * 完成签到事情
	 * @param userInfo 用户信息
	 */
	public void onCompletion(UserInfo userInfo);
	
	/**
	 * 完成签到任务
	 * @param signDays 多少天签到
	 */
	public void doSign(int signDays);
	
	/**
	 * 请求失败的事件
	 * @param error
	 */
	public void onError(String error);
	
	/**
	 * 购买完成的事件
	 * @param userInfo 用户信息
	 * @param isSign 是否签到
	 */
	public void buyCompletion(UserInfo userInfo, boolean isSign);

}
