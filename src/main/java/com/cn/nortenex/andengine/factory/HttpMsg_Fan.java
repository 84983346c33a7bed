/*
 * Three-value success and message-only error callbacks, both abstract.
 */
package com.cn.nortenex.andengine.factory;

/**
 * 粉丝/关注列表请求的回调
 */
public interface HttpMsg_Fan {

	public void despatch(Object result, Object object1, Object object2);

	public void handleErrorInfo(String err);
}
