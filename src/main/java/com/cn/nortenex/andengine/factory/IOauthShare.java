/*
 * Two abstract callbacks: an authorization result object or an error message.
 */
package com.cn.nortenex.andengine.factory;

/**
 * 第三方授权/分享的回调
 */
public interface IOauthShare {

	public void onOauth(Object result);

	public void onOauthError(String err);
}
