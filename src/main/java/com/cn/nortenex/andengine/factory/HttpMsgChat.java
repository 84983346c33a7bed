/*
 * Chat callbacks with no defaults: every implementer must supply both success and error.
 */
package com.cn.nortenex.andengine.factory;

/**
 * 聊天请求的回调
 */
public interface HttpMsgChat {

	public void despatchChat(Object data, Object object1, Object extra, int type, int arg1,
			int arg2);

	public void handleChatErrorInfo(String err, int code, int type);
}
