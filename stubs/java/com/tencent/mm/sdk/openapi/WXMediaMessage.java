package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the older WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.openapi): a shared
 * message.
 */
public class WXMediaMessage {
	public WXTextObject mediaObject;
	public String description;
}
