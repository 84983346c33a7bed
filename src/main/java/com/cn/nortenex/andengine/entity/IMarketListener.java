/*
 * Callback pair that receives either a payment result object or an error message.
 */
package com.cn.nortenex.andengine.entity;

public interface IMarketListener {
	public void payResult(Object resullyt);
	public void payError(String error);
}
