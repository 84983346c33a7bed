package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the older WeChat SDK's BaseResp (com.tencent.mm.sdk.openapi): WeChat's answer.
 */
public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;
}
