package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's IWXAPIEventHandler: receives WeChat's requests and answers in
 * IWXAPI.handleIntent. The code implements it with the older (openapi) and the newer (modelbase)
 * request and answer types; both are here, each empty by default.
 */
public interface IWXAPIEventHandler {

	default void onReq(com.tencent.mm.sdk.modelbase.BaseReq req) {
	}

	default void onResp(com.tencent.mm.sdk.modelbase.BaseResp resp) {
	}

	default void onReq(BaseReq req) {
	}

	default void onResp(BaseResp resp) {
	}
}
