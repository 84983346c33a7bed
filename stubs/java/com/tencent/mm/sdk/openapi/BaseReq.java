package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the older WeChat SDK's BaseReq (com.tencent.mm.sdk.openapi): a request sent to
 * WeChat.
 */
public abstract class BaseReq {
	public String transaction;
}
