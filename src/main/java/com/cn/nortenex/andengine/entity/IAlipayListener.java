/*
 * Callback pair that receives either a payment result string or an error string.
 */
package com.cn.nortenex.andengine.entity;

public interface IAlipayListener {
	public void callbackResult(String result);
	public void callbackError(String error);
}
