package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the older WeChat SDK's WXTextObject: shared text.
 */
public class WXTextObject {
	public String text;
}
