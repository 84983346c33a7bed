/*
 * Two overload pairs, all empty by default, so an implementer overrides only the pair its request
 * class invokes.
 */
package com.cn.nortenex.andengine.factory;

/**
 * 请求结果的回调。
 * 请求类用两种形式回调：新的despatch(6个参数)/handleErrorInfo(String,int,int)，
 * 旧的despatch(Object)/handleErrorInfo(String)。实现者只实现自己用到的那一组，其余为空。
 */
public interface HttpMsg {

	public default void despatch(Object object, Object object1, Object extra, int type,
			int arg1, int arg2) {
	}

	public default void handleErrorInfo(String err, int code, int type) {
	}

	public default void despatch(Object object) {
	}

	public default void handleErrorInfo(String err) {
	}
}
