package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the older WeChat SDK's SendMessageToWX (com.tencent.mm.sdk.openapi): a share
 * request.
 */
public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
